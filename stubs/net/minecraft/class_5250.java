// Stand-in for Minecraft (intermediary names), not served here: only what Reporty and the stand-in server use.
// class_5250 = MutableText: its own text and style, then the parts appended to it
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    public final String content;
    public final List<class_2561> siblings = new ArrayList<>();
    public class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        this.content = content;
    }

    // append
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    // styled
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    // setStyle
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(content);
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }
}
