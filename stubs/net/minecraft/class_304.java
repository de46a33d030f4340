// Stand-in for Minecraft's KeyBinding (class_304): keeps whether it is pressed.
package net.minecraft;

public class class_304 {

    private volatile boolean pressed;

    /** setPressed: 키를 누르거나 뗍니다. */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** 대체 클래스 전용: 키가 눌려 있는지 여부. */
    public boolean isPressed() {
        return pressed;
    }
}
