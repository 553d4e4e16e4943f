/*
 * Applies window opacity and rounded window shapes through the com.sun.awt.AWTUtilities class,
 * reached by reflection. init looks up the class and methods and caches them in static fields. The
 * reflective helpers call init first and swallow any failure, so where that class is missing they
 * do nothing and translucency is reported as unsupported.
 */
package de.dalvatec.ui;

import com.sun.awt.AWTUtilities;

import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JWindow;

public class UIManager
{
	public static Class<?> awtUtilitiesClass = null;
	public static Method isTranslucencySupported = null;
	public static Method mSetWindowOpacity = null;
	public static Method mSetWindowShape = null;

	/**
	 * Throws if the class or a method cannot be found; fields already set are kept, so a later
	 * call retries only the lookups still missing.
	 */
	public static void init() throws Exception
	{
		if (awtUtilitiesClass == null)
		{
			awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
		}

		if (mSetWindowOpacity == null)
		{
			mSetWindowOpacity = awtUtilitiesClass.getMethod("setWindowOpacity", Window.class, float.class);
		}

		if (mSetWindowShape == null)
		{
			mSetWindowShape = awtUtilitiesClass.getMethod("setWindowShape", Window.class, Shape.class);
		}
	}

	/**
	 * Any failure, including a missing class, gives false; while the isTranslucencySupported field
	 * is null, a successful init counts as support.
	 */
	public static boolean isTranslucencySupported()
	{
		try
		{
			init();
			if (isTranslucencySupported == null)
				return true;
			return ((Boolean) isTranslucencySupported.invoke(null, AWTUtilities.Translucency.TRANSLUCENT)).booleanValue();
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Takes Object so the JFrame, JDialog and JWindow overloads share one reflective call; errors
	 * are ignored.
	 */
	public static void setOpacityImpl(Object window, float value)
	{
		try
		{
			init();
			if (mSetWindowOpacity != null)
			{
				mSetWindowOpacity.invoke(null, window, value);
			}
		} catch (Exception e)
		{
		}
	}

	public static void setOpacity(JFrame window, float value)
	{
		setOpacityImpl(window, value);
	}

	public static void setOpacity(JDialog window, float value)
	{
		setOpacityImpl(window, value);
	}

	public static void setOpacity(JWindow window, float value)
	{
		setOpacityImpl(window, value);
	}

	/**
	 * Swing refuses this once the frame is displayable; that exception is ignored and the frame
	 * keeps its decorations.
	 */
	public static void setUndecorated(JFrame argFrame)
	{
		try
		{
			argFrame.setUndecorated(true);
		} catch (Exception e)
		{
		}
	}

	public static void setUndecorated(JDialog argDialog)
	{
		try
		{
			argDialog.setUndecorated(true);
		} catch (Exception e)
		{
		}
	}

	/**
	 * The shape is recomputed from the current size on each resize event, with 14-pixel corner
	 * arcs, so it keeps matching the window.
	 */
	public static void setRoundRectangle(final JFrame window)
	{
		window.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				Shape shape = new RoundRectangle2D.Float(0.0F, 0.0F, window.getWidth(), window.getHeight(), 14.0F, 14.0F);
				try
				{
					UIManager.init();
					if (UIManager.mSetWindowShape != null)
					{
						UIManager.mSetWindowShape.invoke(null, window, shape);
					}
				} catch (Exception e)
				{
				}
			}
		});
	}

	/**
	 * Same as the JFrame overload, for a JWindow.
	 */
	public static void setRoundRectangle(final JWindow window)
	{
		window.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				Shape shape = new RoundRectangle2D.Float(0.0F, 0.0F, window.getWidth(), window.getHeight(), 14.0F, 14.0F);
				try
				{
					UIManager.init();
					if (UIManager.mSetWindowShape != null)
					{
						UIManager.mSetWindowShape.invoke(null, window, shape);
					}
				} catch (Exception e)
				{
				}
			}
		});
	}
}
