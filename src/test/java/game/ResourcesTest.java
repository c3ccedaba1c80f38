/*
 * Loads sprites, fonts, language files and images through ResourceLoader and GameCanvas's private
 * readLines, then checks that they hold what the game indexes: sprite groups, rows and palettes,
 * glyphs for each character of the texts, string counts and placeholders, and image sizes. The
 * sprite table lists each file with its highest group, highest row and palette count.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Every resource the code names, loaded through the game's own loaders. */
public class ResourcesTest extends RunningPhone {

    /**
     * Fails with the file name as message when the bytes cannot be loaded.
     */
    static Sprite sprite(String name) {
        byte[] bytes = ResourceLoader.getInstance().loadBytes(name);
        assertNotNull(name, bytes);
        return new Sprite(bytes, 0, true);
    }

    /**
     * readLines is private and static, so it is reached through reflection.
     */
    static String[] lines(String name) throws Exception {
        Method read = GameCanvas.class.getDeclaredMethod("readLines", String.class);
        read.setAccessible(true);
        return (String[]) read.invoke(null, name);
    }

    // name, highest group, highest row (-1: none), palettes
    static final Object[][] SPRITES = {
            {"cells_18.zif", 1, 3, 6}, {"cells_22.zif", 1, 3, 6}, {"cells_28.zif", 1, 3, 6},
            {"expression_18.zif", 4, 6, 6}, {"expression_22.zif", 4, 6, 6}, {"expression_28.zif", 4, 6, 6},
            {"powerup_18.ajo", 13, 16, 1}, {"powerup_22.ajo", 13, 16, 1}, {"powerup_28.ajo", 13, 16, 1},
            {"game4_tileset_18.ajo", 17, -1, 1}, {"game4_tileset_22.ajo", 17, -1, 1}, {"game4_tileset_28.ajo", 17, -1, 1},
            {"game4_snake_18.ajo", 35, 12, 1}, {"bacterium_icon.ajo", 5, -1, 1}, {"hud_icons.ajo", 1, -1, 1},
            {"statistic_bar1.ajo", 1, -1, 1}, {"statistic_bar3.ajo", 1, -1, 1}, {"indicator_sarrow.ajo", 6, 3, 1},
            {"game6_chessman_28.zif", 0, 1, 2}, {"game6_chess_reverse_28.ajo", 0, 1, 1},
            {"game6_cursor_28.ajo", 0, 1, 1}, {"expression_chessman_28.ajo", 0, 1, 1},
            {"effect_explosion.ajo", 0, 0, 1}, {"effect_cell_explosion.ajo", 0, 0, 1}, {"big_icon1.ajo", 0, 0, 1},
            {"effect_ccircle.ajo", 0, 2, 1}, {"target.ajo", 0, 2, 1}, {"cell_float.ajo", 0, 3, 1},
            {"effect_activation.ajo", 0, 3, 1}, {"default18.ajo", 1, -1, 1}, {"default22.ajo", 1, -1, 1},
            {"default28.ajo", 1, -1, 1}, {"briefing_box.ajo", 6, -1, 1}};

    @Test
    public void spritesHoldWhatTheirCallersIndex() {
        for (Object[] s : SPRITES) {
            String name = (String) s[0];
            Sprite sprite = sprite(name);
            // The highest group must have a nonzero width and height, rows 0 up to the highest row
            // (none when -1) must have nonzero totals, and frameCount must reach the palette
            // count.
            assertTrue(name, sprite.groupWidth((Integer) s[1]) > 0 && sprite.groupHeight((Integer) s[1]) > 0);
            for (int row = 0; row <= (Integer) s[2]; row++) {
                assertTrue(name + " row " + row, sprite.rowTotals[row] > 0);
            }
            assertTrue(name, sprite.frameCount >= (Integer) s[3]);
        }
        Sprite snake = sprite("game4_snake_18.ajo");
        assertEquals(20, snake.groupHeight(5));
        assertEquals(20, snake.groupHeight(19));
        // The virus board of 8, 10 and 12 cells a column fits between the lanes and the bottom.
        int[][] boards = {{28, 8}, {22, 10}, {18, 12}};
        // For 28-pixel cells and 8 rows, 197 - 8w >= 30 allows a width w of at most 20; seven
        // cells must also fit within 176 plus half a cell.
        for (int[] b : boards) {
            int width = sprite("cells_" + b[0] + ".zif").groupWidth(0);
            assertTrue(197 - b[1] * width >= 30);
            assertTrue(7 * width <= 176 + width / 2);
        }
    }

    @Test
    public void fontsHaveEveryCharacterOfTheTexts() throws Exception {
        // Each font must have a positive line height and give a positive width to every character
        // other than space and newline, in both text files of all five languages.
        String[] fonts = {"b_bigfont240.zif", "b_Sbigfont240.ajo", "b_smallfont240.ajo"};
        for (String font : fonts) {
            TextRenderer renderer = new TextRenderer(ResourceLoader.getInstance().loadBytes(font), 0);
            assertTrue(renderer.lineHeight > 0);
            for (String code : new String[]{"en", "fr", "de", "it", "es"}) {
                for (String file : new String[]{"lang", "highscores"}) {
                    for (String line : lines(file + code + ".dat")) {
                        for (char c : line.toCharArray()) {
                            if (c != ' ' && c != '\n') {
                                assertTrue(font + " " + c, renderer.measureText(new char[]{c}) > 0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Test
    public void textsHaveEveryStringAndTheirPlaceholders() throws Exception {
        Sprite icons = sprite("powerup_28.ajo");
        for (String code : new String[]{"en", "fr", "de", "it", "es"}) {
            String[] strings = lines("lang" + code + ".dat");
            // Each language must have exactly 152 strings and 27 high-score lines.
            assertEquals(152, strings.length);
            assertEquals(27, lines("highscores" + code + ".dat").length);
            assertTrue(strings[146].indexOf("$0") < strings[146].indexOf("$1"));
            for (int i : new int[]{147, 148, 150}) {
                assertTrue(code + i, strings[i].contains("$0"));
            }
            // In string 42, a line starting with $ names a powerup_28 group by the two digits
            // after it, and that group must exist with a nonzero width.
            for (String line : strings[42].split("\n")) {
                if (line.startsWith("$")) {
                    assertTrue(icons.groupWidth(Integer.parseInt(line.substring(1, 3))) > 0);
                }
            }
        }
    }

    @Test
    public void imagesHaveTheSizesOfTheLayout() {
        // Full-screen images must be 176 by 208.
        for (String name : new String[]{"splash.png", "chapter6_background1.png", "chapter7_background.png", "border.png"}) {
            Image image = ResourceLoader.loadImage(name);
            assertEquals(176, image.getWidth());
            assertEquals(208, image.getHeight());
        }
        int[] middle = new int[1];
        // Reads the pixel at (88, 104), the centre of the border; its alpha byte must be 0, so the
        // middle is see-through.
        ResourceLoader.loadImage("border.png").getRGB(middle, 0, 1, 88, 104, 1, 1);
        assertEquals(0, middle[0] >>> 24);
        assertTrue(ResourceLoader.loadImage("Arrow_2.png").getWidth() >= 400);
        assertTrue(ResourceLoader.loadImage("Arrow_2.png").getHeight() >= 200);
        assertEquals(126, ResourceLoader.loadImage("zed.png").getWidth());
        for (String name : new String[]{"mainmenu_name.png", "highlight.png", "statistic_bar2.png", "bgstrip.png",
                "Arrow_1.png", "home.png", "Player.png", "life.png", "iconoPausaMenu.png", "HexagonoBig1.png",
                "citymap_lock.png"}) {
            assertNotNull(name, ResourceLoader.loadImage(name));
        }
        // images[6] must exist with a height, so the avatar animation holds at least seven images.
        AnimatedSprite avatar = new AnimatedSprite(ResourceLoader.getInstance().loadBytes("avatarAnimation.ajo"), 0);
        assertTrue(avatar.images[6].getHeight() > 0);
    }
}
