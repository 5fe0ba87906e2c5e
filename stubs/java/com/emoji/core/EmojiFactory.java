// Stand-in for the emoji library: a small set of emoji, each a text code ("[微笑]") and the character it stands for.
package com.emoji.core;

import java.util.ArrayList;
import java.util.List;

public class EmojiFactory {

    private static final EmojiFactory INSTANCE = new EmojiFactory();
    private final List<EmojiItem> items = new ArrayList<>();

    public static class EmojiItem {
        private final String code;
        private final String emoji;

        EmojiItem(String code, String emoji) {
            this.code = code;
            this.emoji = emoji;
        }

        public String getCode() {
            return code;
        }

        public String getEmoji() {
            return emoji;
        }
    }

    private EmojiFactory() {
        String[] codes = {"[微笑]", "[大笑]", "[哭]", "[生气]", "[爱心]", "[点赞]", "[惊讶]", "[思考]", "[睡觉]",
                "[酷]", "[害羞]", "[鼓掌]"};
        int[] points = {0x1F642, 0x1F604, 0x1F62D, 0x1F620, 0x2764, 0x1F44D, 0x1F632, 0x1F914, 0x1F634,
                0x1F60E, 0x1F633, 0x1F44F};
        for (int i = 0; i < codes.length; i++) {
            items.add(new EmojiItem(codes[i], new String(Character.toChars(points[i]))));
        }
    }

    public static EmojiFactory getInstance() {
        return INSTANCE;
    }

    public List<EmojiItem> getEmojiItems() {
        return items;
    }

    /** The emoji character of the code, or the code itself when it is not an emoji code. */
    public CharSequence toEmoji(String code) {
        for (EmojiItem item : items) {
            if (item.code.equals(code)) {
                return item.emoji;
            }
        }
        return code;
    }
}
