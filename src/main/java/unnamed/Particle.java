/*
 * Holds mutable fields only; other code sets and reads them.
 */
package unnamed;

/**
 * One point of the aim guide.
 */
public class Particle {
    public float x;
    public float y;
    public float zoom;
    public int dir;
    public boolean active;
}
