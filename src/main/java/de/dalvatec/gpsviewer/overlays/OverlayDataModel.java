/*
 * Persistence contract for overlays: loading fills a tree below a given node, and saving takes a
 * flat list.
 */
package de.dalvatec.gpsviewer.overlays;

import de.dalvatec.setting.Settings;

import java.util.List;

public interface OverlayDataModel {
	
	public void saveOverlays(List<Overlay> entries, Settings settings);
	
	public void loadOverlays(OverlayTreeNode top, Settings settings);

}
