package de.dalvatec.gpsviewer.overlays;

/**
 * One overlay of the overlay list: a track file shown over the map in the overlay colour.
 */
public class Overlay {
	/** folder of the overlay in the overlay tree, e.g. "a/b" */
	private String path = "";
	/** the track file */
	private String url = "";
	/**
	 * Shown in the overlay tree and used as the drag text. The manager's lookup by name returns
	 * the first overlay with it.
	 */
	private String name = "";
	/** true, if the overlay is shown */
	private boolean selected = false;

	public Overlay() {
	}

	public Overlay(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public Overlay(String name, String url, boolean selected) {
		this(name, url);
		this.selected = selected;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * There is no setter. addOverlay replaces the whole Overlay to change this flag.
	 */
	public boolean isSelected() {
		return selected;
	}

	/** the overlay tree shows nodes by their name */
	public String toString() {
		return name;
	}
}
