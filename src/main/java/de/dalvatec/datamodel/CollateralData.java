package de.dalvatec.datamodel;

/**
 * Attachment links of one tour from the old collateral file; the ini section is the tour's
 * colKey (see TourLogsData.readCollateral and assignExtensions).
 */
public class CollateralData {

	/**
	 * The links start empty, so a tour without such a link has an empty string.
	 */
	public String profile = "";
	public String gpstrack = "";
	public String text = "";
}
