/*
 * Plain mutable record with no methods: every field is public, starts at zero or false, and is
 * read and written directly by its users.
 */
package unnamed;

public class ObjectState {
    public float x;
    public float y;
    public float startX;
    public float startY;
    public float targetX;
    public float targetY;
    public float speedX;
    public float speedY;
    public float zoom;
    public boolean visible;
    public int frameIndex;
    public float lifeTime;
    public int type;
    public float width;
    public int cooldown;
    public int actionCount;
    public boolean flagged;
}
