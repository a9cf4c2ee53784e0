// Stand-in for AE2's Point: an immutable 2D integer point in GUI coordinates.
package appeng.client;

public record Point(int x, int y) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
