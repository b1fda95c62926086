package it.zalteTo;

/**
 * Coin state in screen pixels; speeds are in a reference space 1000 units high, whose width
 * follows the table aspect ratio.
 */
public class Coin {
	// position on x axis
	private int x = 0;
	// position on y axis
	private int y = 0;
	private float vx = 0;
	private float vy = 0;
	private int angle = 0;
	private int size = 0;
	private int tableHeight, tableWidth, refWidth;
	/**
	 * moltFact scales every friction value passed in; refHeight fixes the reference space height.
	 */
	private int refHeight = 1000, moltFact = 4;

	public void setSize(int size) {
		this.size = size;
	}

	public void setTable(int width, int height) {
		tableWidth = width;
		tableHeight = height;
		// setTable must run before move or calculateSpeed, as both divide by these; e.g. 480x800
		// gives refWidth 600.
		refWidth = refHeight * tableWidth / tableHeight;

	}

	public void setCenter(int x, int y) {
		// set pos
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getSize() {
		return size;
	}

	public int getAngle() {
		return angle;
	}

	public void setInitialSpeed(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	// muove la monetina tenendo conto anche della frizione del tavolo
	public void move(float friction) {
		friction *= moltFact;
		double tot = Math.sqrt(Math.pow(vx, 2) + Math.pow(vy, 2));
		double newTot;
		// Friction only lowers speed magnitude, stopping at zero, and keeps direction. When speed
		// is already 0 the ratio is 0/0 and turns vx and vy into NaN.
		if (tot > friction) {
			newTot = tot - friction;
		} else {
			newTot = 0;
		}
		vx *= (float) (newTot / tot);
		vy *= (float) (newTot / tot);
		// Converts reference-space speed into pixels for this frame; the int cast drops fractions
		// each step.
		float tmpVx = (vx * tableWidth) / refWidth;
		float tmpVy = (vy * tableHeight) / refHeight;
		x += (int) tmpVx;
		y += (int) tmpVy;
		// Spin per step is half the larger speed component, kept in 0..359.
		angle = (int) ((angle + (Math.max(Math.abs(vx), Math.abs(vy)) / 2)) % 360);
	}

	// ritorna true se si sta muovendo
	public boolean isMoving() {
		if (vx != 0 || vy != 0) {
			return true;
		}
		return false;
	}

	// ritorna true se c'è uno scontro
	public boolean isTouching(Coin c2) {
		float distance = (float) Math.sqrt(Math.pow((this.x - c2.getX()), 2) + Math.pow((this.y - c2.getY()), 2));
		// Compares centre distance to size, so size acts as the sum of two radii for equal coins.
		if (distance <= this.size) {
			return true;
		}
		return false;
	}

	// calcola lo scontro tra monete
	public void crash(Coin c2) {
		// calcola modulo del vettore velocità
		double tot = Math.sqrt(Math.pow(this.vx, 2) + Math.pow(this.vy, 2));
		// calcola vettore tra i due centri delle monete
		int diff1 = this.getX() - c2.getX();
		int diff2 = this.getY() - c2.getY();
		// calcola modulo vettore tra i due centri delle monete
		double newTot = Math.sqrt(Math.pow(diff1, 2) + Math.pow(diff2, 2));
		// trasferisce dalla coin principale alla secondario il 50% del vettore
		// velocità invertendo la direzione
		float newVx = (float) (((tot / 2) * diff1) / newTot);
		// The hit coin gets half this coin's speed along the line between centres, pointing away
		// from this coin; this coin's own speed is unchanged. Identical centres divide by zero.
		float newVy = (float) (((tot / 2) * diff2) / newTot);
		c2.setInitialSpeed(-newVx, -newVy);
		// risistema la posizione della coin secondaria
		// vettore tra centri con modulo della somma dei raggi
		newVx = (float) ((diff1 * (size + 1)) / newTot);
		newVy = (float) ((diff2 * (size + 1)) / newTot);
		c2.setCenter((int) (this.getX() - newVx), (int) (this.getY() - newVy));
	}

	// inverte la velocità
	public void invertSpeed(int method) {
		if (method == 1) {
			vx = -vx;
		} else {
			vy = -vy;
		}
	}

	// riceve pos di arrivo e frizione del tavolo calcola vx e vy di partenza
	// tenendo conto di tale frizione
	public void calculateSpeed(int inx, int iny, float friction) {
		friction *= moltFact;
		// trasformo dinamicamente secondo parametri di riferimento
		int newX = (refWidth * inx) / tableWidth;
		int newY = (refHeight * iny) / tableHeight;
		int tmpX = (x * refWidth) / tableWidth;
		int tmpY = (y * refHeight) / tableHeight;
		// calcolo differenza con il centro
		int diffX = newX - tmpX;
		int diffY = newY - tmpY;
		// calcolo modulo vettore
		float dist = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
		float vx = 0;
		float vy = 0;
		boolean cont = true;
		// calcolo distanza arrivo moneta
		float oldDist = (float) Math.sqrt(Math.pow(newX - tmpX, 2) + Math.pow(newY - tmpY, 2));
		int times = 0;
		while (cont) {
			cont = true;
			float newTot = (float) Math.sqrt((Math.pow(vx, 2) + Math.pow(vy, 2))) + friction;
			// calcolo vettore spostamento
			vx = (diffX * newTot) / dist;
			vy = (diffY * newTot) / dist;
			// calcolo posizione finale
			newX -= vx;
			newY -= vy;
			// calcolo distanza finale
			float newDist = (float) Math.sqrt(Math.pow(newX - tmpX, 2) + Math.pow(newY - tmpY, 2));
			// Ends after the distance to the start grows two passes in a row, keeping the speed of
			// the last pass. A target equal to the centre makes dist 0.
			if (oldDist < newDist) {
				times++;
				if (times >= 2) {
					cont = false;
				}
			} else {
				times = 0;
				cont = true;
				oldDist = newDist;
			}
		}
		// esco dal ciclo con vx e vy corrette
		// calcolo velocità originale
		this.vx = vx;
		this.vy = vy;
	}

	// imposta l'angolo da mostrare
	public void setAngle(int newAngle) {
		angle = newAngle;
	}

	
	public float getVx() {
		return vx;
	}
	
	public float getVy() {
		return vy;
	}

}
