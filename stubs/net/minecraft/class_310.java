// Stand-in for Minecraft's MinecraftClient (class_310): the running client, its player and options.
package net.minecraft;

public class class_310 {

    private static class_310 instance;

    /** 플레이어. 월드가 로드되지 않았으면 null. */
    public class_746 field_1724;
    public final class_315 field_1690;

    /** 게임처럼 마지막으로 생성된 클라이언트가 실행 중인 클라이언트가 됩니다. */
    public class_310(class_746 player, class_315 options) {
        this.field_1724 = player;
        this.field_1690 = options;
        instance = this;
    }

    /** getInstance: 실행 중인 클라이언트. */
    public static class_310 method_1551() {
        return instance;
    }
}
