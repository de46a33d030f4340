// Stand-in for Minecraft's ClientPlayerEntity (class_746): keeps and prints the chat lines it receives.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_746 {

    /** The stand-in's own: every chat line received, in order. */
    public final List<String> chat = new CopyOnWriteArrayList<>();

    /** sendMessage(Text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message.toString());
        System.out.println("[CHAT] " + message);
    }
}
