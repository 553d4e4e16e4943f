/*
 * Stand-in for the JDK interface com.sun.image.codec.jpeg.JPEGDecodeParam, which JDK 17 no longer has.
 * The metadata-extractor library names it in one JpegMetadataReader overload, so javac must resolve it
 * for picture/EXIFData; the program never uses it.
 */
package com.sun.image.codec.jpeg;

/**
 * Declares no methods, unlike the real interface.
 */
public interface JPEGDecodeParam extends Cloneable {
}
