/*
 * Draws a gear-ratio chart and lets the mouse edit the tooth counts it shows. paint draws one red
 * row per nKBlatt entry, with its tooth count and up and down arrows at the right margin. Each row
 * gets a triangle per nRitzel entry, placed along x by uebers(i, j). Scales go below and above,
 * and a gray strip holds the overall range and the step percentages drawn by gearSteps. paint
 * writes the arrow and marker positions back into the KBlattRitzel object, and the mouse handlers
 * hit-test against those stored positions, so SetKBlattRitzel, setting breite and a first paint
 * must all come before any mouse use; every edit goes into the shared KBlattRitzel and then
 * refreshes Controls and RitzelRechner.ritzrech.
 */
package de.dalvatec.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

class Ritzelgrafik extends JPanel implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = -4855150365158033083L;
	/**
	 * Told about edits through SetListBoxes and repaint; it must be assigned before the first
	 * click or button release reaches this panel.
	 */
	public RitzelControls Controls;
	private KBlattRitzel m_KBRSet;
	private double Faktor;
	private String sEinheit;
	
	/**
	 * Panel width used for all layout and hit-testing; paint and the mouse handlers read this
	 * field, not getWidth(), so the owner has to set it.
	 */
	public int breite;
	public int hoehe;
	final static int randx = 20;
	/**
	 * Top of the rows: row i lies at randy + abst*i, so row 2 is at 45 + 60 = 105.
	 */
	final static int randy = 45;
	final static int abst = 30;
	boolean filled;
	boolean rePaintScales = true;
	int ilastbest = 0, jlastbest = 0;
	/**
	 * Row and column of the marker picked in mousePressed, 0 meaning none; painting and dragging
	 * read only jSelected.
	 */
	int iSelected = 0, jSelected = 0;
	/**
	 * Graphics of the current paint call, kept so gearSteps can draw with it; it is only
	 * meaningful during paint.
	 */
	Graphics g;

	public Ritzelgrafik ()
	{ 
		// setze Objekt als Listener
		addMouseListener(this); 
		addMouseMotionListener(this);        
	}

	public void SetKBlattRitzel(KBlattRitzel KBRSet) { m_KBRSet = KBRSet; }

	/**
	 * Draws a ruler box at (ix, iy) whose width spans 0..xmax, with a tick every ticabst units up
	 * to the integer part of xmax, at x = ix + breite*i/xmax. With xmax 45.3, ticabst 10 and
	 * breite 360, the ticks fall at 10, 20, 30 and 40, the first at ix + 79. With zahlplot set,
	 * each tick gets its number 20 px below and the unit is written at the left edge.
	 */
	public void skala(Graphics gr, int ix, int iy, int breite, int hoehe, double xmin, double xmax, int ticabst, int tichoehe, boolean zahlplot, String einheit)
	{
		for (int i = ticabst; i < (new Double(xmax)).intValue()+1; i += ticabst)
		{
			double xtic = ix + breite*(new Integer(i).doubleValue()/xmax);
			int ixtic = (new Double(xtic)).intValue();
			int iytic = iy;
			gr.drawLine(ixtic, iytic, ixtic, iytic+tichoehe);
			if (zahlplot)
				gr.drawString((new Integer(i)).toString(), ixtic-5, iytic+20);
		}
		if (zahlplot) 
			gr.drawString(einheit, ix+3, iy+20);

		gr.drawRect(ix, iy, breite, hoehe);
	}

	public void paint(Graphics gr) {
		g = gr;
		g.setFont(new Font("Helvetica", Font.PLAIN, 10));

		// Hintergrund weiss
		g.setColor(Color.white);
		// The frame runs from the top scale (randy - 25) to the bottom of the lower scale: nKBlatt
		// + 1 row spacings plus the two 25 px scale boxes.
		g.fillRect(randx, randy - 25, breite-2*randx, (m_KBRSet.nKBlatt+1)*abst + 50);
		g.setColor(Color.black);
		g.drawRect(randx, randy - 25, breite-2*randx, (m_KBRSet.nKBlatt+1)*abst + 50);

		int ir, ix, iy = 0;
		for (int i = 1; i < m_KBRSet.nRitzel+1; i++)
		{
			ir  = randx + (breite-2*randx-abst*(m_KBRSet.nRitzel-1))/2+abst*(i-1);
		}

		//Skala zeichnen
		if (RitzelRechner.einheit == 0) { //Kilometer
			Faktor = 0.060000000000000005*RitzelRechner.trittfreq*RitzelRechner.umfang; 
			sEinheit = "km/h"; 
		} else if (RitzelRechner.einheit == 1) { //Meilen
			Faktor = 0.037290242386575516*RitzelRechner.trittfreq*RitzelRechner.umfang;
			sEinheit = "mph";
		} else { //Umfang
			Faktor = (1./1000.)*RitzelRechner.umfang; 
			sEinheit = "XXX"; 
		}			

		//Hauptskala
		skala( g, randx, randy+( m_KBRSet.nKBlatt+1)*abst, breite-2*randx, 25, 0., m_KBRSet.maxUebers()*Faktor/0.9/1000., 10, 10, true, sEinheit);
		//Teilskala
		skala( g, randx, randy+( m_KBRSet.nKBlatt+1)*abst, breite-2*randx, 25, 0., m_KBRSet.maxUebers()*Faktor/0.9/1000., 5, 8, false, sEinheit);
		//Teilskala
		skala( g, randx, randy+( m_KBRSet.nKBlatt+1)*abst, breite-2*randx, 25, 0., m_KBRSet.maxUebers()*Faktor/0.9/1000., 1, 5, false, sEinheit);

		//Entwicklungsskala (oben), Hauptteilung
		skala( g, randx, randy-25, breite-2*randx, 25, 0., m_KBRSet.maxUebers()*RitzelRechner.umfang/0.9/1000., 2, 8, true, RitzelRechner.local.getBundleStr("development"));
		//Entwicklungsskala (oben), Teilung
		skala( g, randx, randy-25, breite-2*randx, 25, 0., m_KBRSet.maxUebers()*RitzelRechner.umfang/0.9/1000., 1, 5, false, RitzelRechner.local.getBundleStr("development"));

		// The gray strip just above the bottom scale holds the step labels from gearSteps and a
		// tick per marker; the small box right of it holds the overall range.
		g.setColor(Color.gray);
		// Gaengestufe 
		g.fillRect(randx+1, randy+( m_KBRSet.nKBlatt+1)*abst-15, breite-2*randx-1, 10 );
		g.fillRect(breite-randx+3, randy+( m_KBRSet.nKBlatt+1)*abst-15, 28, 10 );			
		// Overall range in percent, rounded: maxUebers 4.0 and minUebers 1.0 give 400.5, which
		// truncates to 400 and is shown as 400%.
		String gesamtUebers = (new Integer((new Double(m_KBRSet.maxUebers()/ m_KBRSet.minUebers()*100. + 0.5)).intValue())).toString();

		g.setColor(Color.yellow);
		g.drawString(RitzelRechner.local.getBundleStr("gearstep"), randx+3, randy+( m_KBRSet.nKBlatt+1)*abst-7);
		g.drawString(gesamtUebers+"%", breite-randx+4, randy+( m_KBRSet.nKBlatt+1)*abst-7);
		int pyZahl = 0, pxZahl = 0;

		//nKBlatt horizontale Linien
		for (int i = 1; i < m_KBRSet.nKBlatt+1; i++)
		{
			//Linie
			g.setColor(Color.red);
			g.drawLine(randx, randy+abst*i, breite-randx, randy+abst*i);

			//Zaehnezahl
			pxZahl = breite-randx+3;
			pyZahl = randy+abst*i+3;
			g.drawString((new Integer(m_KBRSet.nZKBlatt[i])).toString(),pxZahl, pyZahl);

			//Pfeil
			int[] kxp = new int[3];
			int[] kyp1 = new int[3], kyp2 = new int[3];
			// Two triangles frame the tooth count: kyp1 points down below it (pyZahl+2 to +7) and
			// kyp2 points up above it (pyZahl-10 to -15).
			kxp[0] = pxZahl+5;  kyp1[0] = pyZahl+7;  kyp2[0] = pyZahl-15;
			kxp[1] = pxZahl;    kyp1[1] = pyZahl+2;  kyp2[1] = pyZahl-10; 
			kxp[2] = pxZahl+10; kyp1[2] = pyZahl+2;  kyp2[2] = pyZahl-10; 
			g.fillPolygon(kxp, kyp1, 3);
			g.fillPolygon(kxp, kyp2, 3);
			g.drawPolygon(kxp, kyp1, 3);
			g.drawPolygon(kxp, kyp2, 3);

			//Koordinaten X und Y, Lesekoordinaten um 4 verschobn => leichter
			//Zahlenpfeil ab hier
			m_KBRSet.xposKBlatt[i] = pxZahl+5;
			// The anchor is pyZahl - 4, so the lower arrow lies 6 to 11 px below it and the upper
			// one 6 to 11 px above it, inside the 5..13 windows that mouseClicked tests for -1 and
			// +1.
			m_KBRSet.yposKBlatt[i] = pyZahl - 4;
			g.setColor(Color.black);

			//Ritzel 1..nRitzel
			for (int j = 1; j < m_KBRSet.nRitzel+1; j++)
			{
				// Ratio to x: with breite 400 (plot width 360), maxUebers 4.0 and uebers 2.0, x =
				// 20 + 360*0.9*0.5 = 182.
				double x = (randx + (breite-2*randx)*(0.9*m_KBRSet.uebers(i, j)/ m_KBRSet.maxUebers()));
				ix =  (new Double(x)).intValue();
				iy =  randy+abst*i;
				// Stored so mousePressed can hit-test this marker.
				m_KBRSet.xposRitzel[i][j] = ix;

				int[] ixp = new int[3];
				int[] iyp = new int[3];
				ixp[0] = ix;    iyp[0] = iy + 6; 
				ixp[1] = ix+6;  iyp[1] = iy - 6; 
				ixp[2] = ix-6;  iyp[2] = iy - 6; 

				//Farbe des Ritzels nach Schraeglauf
				double schraeglauf = Math.abs(1.5*(2*i-m_KBRSet.nKBlatt-1) - (1)*(m_KBRSet.nRitzel-2*j+1));
				if (schraeglauf > 8.5) {
					g.setColor(Color.lightGray);
				} else if (schraeglauf > 7.5) {
					g.setColor(Color.gray);
				} else if (schraeglauf > 6.5) {
					g.setColor(Color.darkGray);
				} else {
					g.setColor(Color.black);
				}
				//ausgewaehltes Ritzel in rot
				if (j == jSelected) g.setColor(Color.red);

				g.fillPolygon(ixp, iyp, 3);
				g.drawPolygon(ixp, iyp, 3);

				//weisse senkrechte Linie in der Gaengestufe
				if (schraeglauf <= 7.5) {
					if (j == jSelected)
						g.setColor(Color.red);
					else
						g.setColor(Color.white);
					g.drawLine(ix, randy+( m_KBRSet.nKBlatt+1)*abst-15, ix, randy+( m_KBRSet.nKBlatt+1)*abst-5);
				}
				//Zaehnezahl des Ritzels schreiben
				g.setColor(Color.gray);
				g.setFont(new Font("Helvetica", Font.PLAIN, 9)); //Schriftart und -groesse veraendert
				g.drawString((new Integer(m_KBRSet.nZRitzel[j])).toString(), ix-5, iy-7);
				g.setFont(new Font("Helvetica", Font.PLAIN, 10));

			}
		}
		// Runs last so its labels sit on top of the strip; it draws through g, which was set at
		// the start of paint.
		gearSteps();
	}

	/**
	 * For each pair with schraeglauf at most 7.5, scans all such pairs for the smallest ratio
	 * strictly above the current one and writes the gap in percent under the marker; 2.0 to 2.2
	 * gives 10. The starting uebers2 of 100 bounds the search, so ratios of 100 or more are never
	 * picked as the next one.
	 */
	private void gearSteps() {
		double uebers = 0;
		double diff = 0;
		int ix, iy = 0;
		g.setColor(Color.yellow);
		for (int i = 1; i < m_KBRSet.nKBlatt+1; i++)
		{
			for (int j = 1; j < m_KBRSet.nRitzel+1; j++)
			{
				double x = (randx + (breite-2*randx)*(0.9*m_KBRSet.uebers(i, j)/ m_KBRSet.maxUebers()));
				ix =  (new Double(x)).intValue();
				iy =  randy+abst*i;
				double schraeglauf = Math.abs(1.5*(2*i-m_KBRSet.nKBlatt-1) - (1)*(m_KBRSet.nRitzel-2*j+1));

				if (schraeglauf <= 7.5) {
					uebers = m_KBRSet.uebers(i, j);
					g.setColor(Color.yellow);
					// naechstgroessere Uebersetzung suchen
					double uebers2 = 100;
					for (int i2 = 1; i2 < m_KBRSet.nKBlatt+1; i2++)
					{
					for (int j2 = 1; j2 < m_KBRSet.nRitzel+1; j2++)
					{
						schraeglauf = Math.abs(1.5*(2*i2-m_KBRSet.nKBlatt-1) - (1)*(m_KBRSet.nRitzel-2*j2+1));
						if (schraeglauf <= 7.5)
							if (m_KBRSet.uebers(i2, j2) < uebers2 & m_KBRSet.uebers(i2, j2) > uebers) {
								uebers2 = m_KBRSet.uebers(i2, j2);
								diff = (uebers2-uebers)/uebers*100;
							}
					}
					}
					// Gaps of 4% or less and the largest ratio get no label; 9.6 is rounded to 10.
					if (diff > 4.0 & uebers != m_KBRSet.maxUebers()) { // Abstand in %
						int id = (new Double(diff + 0.5)).intValue();
						g.drawString(Integer.toString(id), ix+2, randy+( m_KBRSet.nKBlatt+1)*abst-7);
					}
				}
			}
		}		
	}

	// Mouse Events
	// for each mouseclick
	//   right of the scale: the number of teeth of the chainring next to the arrow is changed
	//   otherwise the number of teeth is derived from the position and the chainring row,
	//   if it is a number within the limits the sprocket is added or removed
	//   and the actual arrangement is repainted
	// when the mouse button is pressed on a sprocket it can be dragged horizontally

	public void mouseClicked(MouseEvent e)
	{
		int i;
		int x = e.getX();
		int y = e.getY();
		// Right of the plot only the arrows react: each row's stored anchor is tested, and the
		// lower window decreases that row's count while the upper one increases it.
		if (x >= breite-randx) // Auswahl der Kettenblaetter
		{    
			for (i = 1; i < m_KBRSet.nKBlatt+1; i++)
			{
				int dy = y-m_KBRSet.yposKBlatt[i];
				if (dy > 5 & dy < 13)
					m_KBRSet.nZKBlatt[i] = m_KBRSet.nZKBlatt[i]-1;
				else if (dy < -5 & dy > -13)
					m_KBRSet.nZKBlatt[i] = m_KBRSet.nZKBlatt[i]+1;
			}
			Controls.SetListBoxes();
			Controls.repaint();
			e.consume();	
			RitzelRechner.ritzrech.updateUI();
        	repaint();
			return;
		}

		double ueb;
		//neue Ritzel hinzufuegen
		i = (new Double( (new Integer(y-randy)).doubleValue()/abst + 0.5)).intValue();
		ueb = (new Integer(x-randx)).doubleValue()/(breite-2*randx)/0.9*m_KBRSet.maxUebers();
		
		int nZR = (new Double( (m_KBRSet.nZKBlatt[i]/ueb) + 0.5)).intValue();
		
		// A count in range toggles: it is added if absent and removed if present.
		if (nZR >= RitzelRechner.RZMIN & nZR <= RitzelRechner.RZMAX)
		{
			if (!m_KBRSet.ExistRitzel(nZR))
				m_KBRSet.AddRitzel(nZR);
			else 
				m_KBRSet.RemoveRitzel(nZR);

			Controls.SetListBoxes();
			Controls.repaint();
			e.consume();
			RitzelRechner.ritzrech.updateUI();
        	repaint();
		}
	}


	/**
	 * Selects the marker whose stored position is within 5 px of the press on both axes; if
	 * several qualify, the last one in row-then-column order wins, and a repaint happens only when
	 * the selection changes.
	 */
	public void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		int ix=0, iy=0;
		int ibest = 0, jbest = 0;
		for (int i = 1; i < m_KBRSet.nKBlatt+1; i++)
		{    
			iy = m_KBRSet.yposKBlatt[i];
			for (int j = 1; j < m_KBRSet.nRitzel+1; j++)
			{
				ix = m_KBRSet.xposRitzel[i][j];
				if (Math.abs(iy-y)<6 & Math.abs(ix-x)<6)
				{
					ibest = i;
					jbest = j;	
				}
			}
		}
		if (ibest > 0 & (ibest != iSelected | jbest != jSelected))
		{
			iSelected = ibest;
			jSelected = jbest;
			RitzelRechner.ritzrech.updateUI();
        	repaint();
		} 
		e.consume();
	}

	public void mouseReleased(MouseEvent e)
	{
		// Clearing jSelected stops the red highlight; only here do the list boxes of Controls get
		// the result of a drag.
		jSelected = 0;
		RitzelRechner.ritzrech.updateUI();
		repaint();
		Controls.SetListBoxes();
		Controls.repaint();
		e.consume();
	}

	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }

	/**
	 * Moves the selected entry to the tooth count under the pointer, with the same inverse mapping
	 * as mouseClicked but the row clamped to 1..nKBlatt.
	 */
	public void mouseDragged(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		if (x < breite - randx & jSelected > 0)
		{
			int nZRSel = m_KBRSet.nZRitzel[jSelected];
			double ueb;    
			int i = (new Double( (new Integer(y-randy)).doubleValue()/abst + 0.5)).intValue();
			if (i < 1) i = 1;
			if (i > m_KBRSet.nKBlatt) i = m_KBRSet.nKBlatt;
			ueb = (new Integer(x-randx)).doubleValue()/(breite-2*randx)/0.9*m_KBRSet.maxUebers();
			int nZR = (new Double( (m_KBRSet.nZKBlatt[i]/ueb) + 0.5)).intValue();

			// Skipped when the count is unchanged, already present or out of range, so a drag
			// never merges two entries.
			if (nZR != m_KBRSet.nZRitzel[jSelected]  & !m_KBRSet.ExistRitzel(nZR)
					& nZR >= RitzelRechner.RZMIN & nZR <= RitzelRechner.RZMAX)
			{
				// The new count is added before the old one is removed, and jSelected is then
				// found again by tooth count rather than kept as a position, so the highlight
				// follows the moved entry.
				m_KBRSet.AddRitzel(nZR);
				m_KBRSet.RemoveRitzel(nZRSel);
				jSelected = m_KBRSet.getIndex(nZR);

				RitzelRechner.ritzrech.updateUI();
				repaint();
			}
		}
		e.consume();
	}

	public void mouseMoved(MouseEvent e) { }
}
