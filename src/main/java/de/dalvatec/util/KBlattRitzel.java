/*
 * Holds the selected chainring and sprocket tooth counts and computes gear ratios from them. Both
 * lists are 1-based: slot 0 is unused, counts fill slots 1 to nKBlatt or nRitzel, and free slots
 * hold 1000. Sprockets are kept unique and sorted ascending on insert, while chainrings are
 * appended in call order without a duplicate check.
 */
package de.dalvatec.util;

/**
 * This class contains all important information about the selected KBlatt and
 * the Ritzel.
 * 
 */
class KBlattRitzel {

	/**
	 * 30 sprocket slots and 10 chainring slots, counting the unused slot 0.
	 */
	public int[] nZRitzel = new int[30];

	public int[] nZKBlatt = new int[10];

	// Ritzelanzahl, Kettenblattanzahl Startwert=0
	public int nRitzel = 0;

	public int nKBlatt = 0;

	public int[] xposKBlatt = new int[10];

	public int[] yposKBlatt = new int[10];

	public int[][] xposRitzel = new int[10][30];

	/**
	 * Fills every tooth slot with the free marker 1000 and zeroes the position arrays, the same
	 * state Clear restores.
	 */
	KBlattRitzel() {
		int i, j;
		for (i = 0; i < 30; i++) {
			nZRitzel[i] = 1000;
			for (j = 0; j < 10; j++) {
				xposRitzel[j][i] = 0;
			}
		}
		for (i = 0; i < 10; i++) {
			nZKBlatt[i] = 1000;
			xposKBlatt[i] = 0;
			yposKBlatt[i] = 0;
		}
	}

	public void AddKBlatt(int nZaehne) {
		nKBlatt++;
		nZKBlatt[nKBlatt] = nZaehne;
	}

	public String getKBlatt() {
		String result = "";

		for (int i = 1; i <= nKBlatt; i++) {
			if (i > 1) {
				result = result + ",";
			}
			result = result + nZKBlatt[i];
		}
		return result;
	}

	public void AddRitzel(int nZaehne) {
		int i, j;

		if (nRitzel==0){ //wenn noch kein Ritzel dann direkt rein!
			nRitzel=1;
			nZRitzel[1]= nZaehne;
		}
		else if (!ExistRitzel(nZaehne)){ //Nur unterschiedliche Ritzel
			// sortiert an der richtigen Position einfuegen
			for (i=0;i<nRitzel+1;i++){
				// Free slots hold 1000, so a count below 1000 finds its place at the latest in
				// slot nRitzel+1. Example: for 14,18,22, adding 16 stops at i=1, shifts 22 and 18
				// up one slot and writes 16 into slot 2.
				if (nZaehne < nZRitzel[i+1]){
					for (j=nRitzel+1;j>i;j--){
						nZRitzel[j+1]=nZRitzel[j];
					}
					nZRitzel[i+1] = nZaehne;
					nRitzel++;
					return;
				}
			}
		}
	}

	public String getRitzel() {
		String result = "";

		for (int i = 1; i <= nRitzel; i++) {
			if (i > 1) {
				result = result + ",";
			}
			result = result + nZRitzel[i];
		}
		return result;
	}

	public void RemoveRitzel(int nZaehne) {
		int i, j;

		for (i = 1; i < nRitzel + 1; i++) {
			if (nZRitzel[i] == nZaehne) {
				// Later entries move down one slot and the last slot gets 1000, which keeps the
				// list contiguous and in order.
				if (i != nRitzel) {
					for (j = i; j < nRitzel; j++) {
						nZRitzel[j] = nZRitzel[j + 1];
					}
					nZRitzel[nRitzel] = 1000;
					nRitzel--;
					return;
				} else {
					nZRitzel[i] = 1000;
					nRitzel--;
				}
			}
		}
	}

	public void RemoveKBlatt(int nZaehne) {
		int i, j;

		for (i = 1; i < nKBlatt + 1; i++) {
			if (nZKBlatt[i] == nZaehne) {
				if (i != nKBlatt) {
					for (j = i; j < nKBlatt; j++) {
						nZKBlatt[j] = nZKBlatt[j + 1];
					}
					nZKBlatt[nKBlatt] = 1000;
					nKBlatt--;
					return;
				} else {
					nZKBlatt[i] = 1000;
					nKBlatt--;
				}
			}
		}
	}

	public void Clear() {
		nRitzel = 0;
		nKBlatt = 0;
		int i, j;
		for (i = 0; i < 30; i++) {
			nZRitzel[i] = 1000;
			for (j = 0; j < 10; j++) {
				xposRitzel[j][i] = 0;
			}
		}
		for (i = 0; i < 10; i++) {
			nZKBlatt[i] = 1000;
			xposKBlatt[i] = 0;
			yposKBlatt[i] = 0;
		}
	}

	public boolean ExistRitzel(int nZahl) {

		int i;

		for (i = 1; i < nRitzel + 1; i++) {
			if (nZahl == nZRitzel[i])
				return true;
		}
		return false;
	}

	public int getIndex(int nZahl) {

		int i;

		for (i = 1; i < nRitzel + 1; i++) {
			if (nZahl == nZRitzel[i])
				return i;
		}
		// 0 means not found, since valid positions start at 1.
		return 0;
	}

	public double uebers(int i, int j) {
		double US;

		// Teeth of chainring i divided by teeth of sprocket j, e.g. 44/11 gives 4.0; both indices
		// are 1-based.
		US = new Integer(nZKBlatt[i]).doubleValue()
				/ new Integer(nZRitzel[j]).doubleValue();
		return US;
	}

	public double maxUebers() {
		int i, j;
		double u, maxUebers = 0;

		// With no chainring or sprocket selected the loops do not run and 0 is returned.
		for (i = 1; i < nKBlatt + 1; i++)
			for (j = 1; j < nRitzel + 1; j++) {
				u = new Integer(nZKBlatt[i]).doubleValue()
						/ new Integer(nZRitzel[j]).doubleValue();
				if (u > maxUebers)
					maxUebers = u;
			}
		return maxUebers;
	}

	public double minUebers() {
		int i, j;
		double u, minUebers = 1000;

		// The start value 1000 is returned unchanged when nothing is selected.
		for (i = 1; i < nKBlatt + 1; i++) {
			for (j = 1; j < nRitzel + 1; j++) {
				u = new Integer(nZKBlatt[i]).doubleValue()
						/ new Integer(nZRitzel[j]).doubleValue();
				if (u < minUebers)
					minUebers = u;
			}
		}
		return minUebers;
	}
}
