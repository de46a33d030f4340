// Stand-in for Minecraft's KeyBinding (class_304): keeps whether it is pressed.
package net.minecraft;

public class class_304 {

    private volatile boolean pressed;

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** The stand-in's own: whether the key is held. */
    public boolean isPressed() {
        return pressed;
    }
}
