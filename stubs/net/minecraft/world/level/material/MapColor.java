// Stand-in for Minecraft's MapColor: the colour a block shows on a map.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283750_ = new MapColor(15, 0xD87F33);
    public static final MapColor f_283869_ = new MapColor(17, 0x6699D8);
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);

    private final int id;
    private final int col;

    private MapColor(int id, int color) {
        this.id = id;
        this.col = color;
    }

    @Override
    public String toString() {
        return "MapColor[" + this.id + ", #" + Integer.toHexString(this.col) + "]";
    }
}
