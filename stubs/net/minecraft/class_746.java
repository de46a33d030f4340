// Stand-in for Minecraft's ClientPlayerEntity (class_746): keeps and prints the chat lines it receives.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_746 {

    /** 대체 클래스 전용: 받은 채팅 메시지를 순서대로 보관. */
    public final List<String> chat = new CopyOnWriteArrayList<>();

    /** sendMessage(Text, overlay): 채팅 메시지를 보관하고 출력합니다. */
    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message.toString());
        System.out.println("[CHAT] " + message);
    }
}
