// Stand-in for Minecraft's MinecraftClient (class_310): the running client, its player and options.
package net.minecraft;

public class class_310 {

    private static class_310 instance;

    /** The player; null while no world is loaded. */
    public class_746 field_1724;
    public final class_315 field_1690;

    /** Like the game's client, the one created last is the running one. */
    public class_310(class_746 player, class_315 options) {
        this.field_1724 = player;
        this.field_1690 = options;
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }
}
