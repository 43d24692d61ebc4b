/*
 * Checks the book reader end to end. BookMLReader loads chapters from the bundled bml/partN.bml
 * assets and lays them out as pages of typed commands. ChapterProcessingEngine is also run
 * directly on a hand-built chapter to check how it breaks lines and pages. UnicodeUtil.unicode2tsc
 * is checked both through the loader and code by code. The load helper fixes a 300 by 400 area and
 * derives every font size from one paragraph size, and the lines helper flattens the pages into
 * the scripts the assertions compare.
 */
package com.sylanix.apps.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.engines.ChapterProcessingEngine;
import com.sylanix.apps.reader.utils.BookMLReader;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.tamil.kalki.s13.data.MenuData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookMLReaderTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own Paint. The engine test
     * resizes it while measuring, so within a test its size carries over from the last
     * setTextSize.
     */
    private final Paint paint = new Paint();

    /**
     * Every size is scaled from paraSize, so with 14 the sizes passed are 19.6, 16.8, 14, 11.2 and
     * 7. Passing the bml/ root is why image scripts come back as bml/images/letter.png.
     */
    private ChapterVO load(int part, int chapter, float paraSize, boolean convertToTTF) throws Exception {
        BookMLReader reader = new BookMLReader();
        // The part number picks the asset: part 2 reads bml/part2.bml, and loadChapter then takes
        // the chapter number within that part.
        reader.init("bml/part" + part + ".bml");
        return reader.loadChapter(chapter, RuntimeEnvironment.getApplication().getAssets(), paint, 300, 400,
                paraSize * 1.4f, paraSize * 1.2f, paraSize, paraSize * 0.8f, paraSize / 2, "bml/", convertToTTF);
    }

    /**
     * Collects scripts page by page, then command by command. With no types given, every command
     * is kept. Otherwise only the listed types are kept, so a type that is absent gives an empty
     * list rather than an error.
     */
    private static List<String> lines(ChapterVO chapter, COMMAND_TYPE... types) {
        List<String> lines = new ArrayList<>();
        for (PageVO page : chapter.getPages()) {
            for (CommandVO command : page.getCommands()) {
                if (types.length == 0 || java.util.Arrays.asList(types).contains(command.commandType)) {
                    lines.add(command.script);
                }
            }
        }
        return lines;
    }

    /**
     * Covers all 25 chapters of parts 1 to 5. Each must open with the page heading, carry the menu
     * title for its part and chapter, and hold at least one paragraph.
     */
    @Test
    public void everyChapterLoadsWithItsMenuTitleAndMorePagesAtALargerFont() throws Exception {
        MenuData menuData = new MenuData();
        for (int part = 1; part <= 5; part++) {
            for (int chapter = 1; chapter <= 5; chapter++) {
                ChapterVO chapterVO = load(part, chapter, 14, false);
                CommandVO first = chapterVO.getPages().get(0).getCommands().get(0);
                assertEquals(COMMAND_TYPE.CHAPTER_PAGE_HEADING, first.commandType);
                // MenuData titles are zero-based nested lists, so part 1 chapter 1 is
                // get(0).get(0).
                assertEquals(menuData.getSubmenuTitles().get(part - 1).get(chapter - 1),
                        lines(chapterVO, COMMAND_TYPE.CHAPTER_TITLE).get(0));
                assertTrue(lines(chapterVO, COMMAND_TYPE.PARAGRAPH).size() > 0);
            }
        }
        // part 4, chapter 2 has an empty description
        assertTrue(lines(load(4, 2, 14, false), COMMAND_TYPE.CHAPTER_DESC).isEmpty());
        // The same chapter must take more than one page at size 14 and even more at 26, which
        // shows the layout follows the font size.
        int smallPages = load(1, 1, 14, false).getPages().size();
        int largePages = load(1, 1, 26, false).getPages().size();
        assertTrue(smallPages + " < " + largePages, smallPages > 1 && largePages > smallPages);
        // The image comes first with its prefixed path, and its credit line follows as the second
        // script.
        List<String> image = lines(load(2, 3, 14, false), COMMAND_TYPE.IMAGE, COMMAND_TYPE.IMAGE_CR);
        assertEquals("bml/images/letter.png", image.get(0));
        assertEquals("படம்: சைலானிக்ஸ்", image.get(1));
    }

    /**
     * Converting must keep the number of commands unchanged, so index i pairs the same line in
     * both loads. Each converted line must equal unicode2tsc of its Unicode twin and hold only
     * chars below 0x100.
     */
    @Test
    public void convertedChapterComesBackInTSCII() throws Exception {
        List<String> unicode = lines(load(1, 1, 14, false));
        List<String> tscii = lines(load(1, 1, 14, true));
        assertEquals(unicode.size(), tscii.size());
        for (int i = 0; i < unicode.size(); i++) {
            assertEquals(UnicodeUtil.unicode2tsc(unicode.get(i)), tscii.get(i));
            for (char c : tscii.get(i).toCharArray()) {
                assertTrue(tscii.get(i), c < 0x100);
            }
        }
    }

    /**
     * Builds a chapter in memory and runs the engine with a width of exactly "twelve eleven" and a
     * height of 60. The test then re-measures every command to prove that it fits.
     */
    @Test
    public void engineBreaksLinesAndPagesWithinTheContentArea() {
        BMLChapter chapter = new BMLChapter(1);
        chapter.setTitle("the title");
        chapter.setPageHeading("heading");
        chapter.getContents().add(new BMLHeader("part one"));
        chapter.getContents().add(new BMLPara("one two three four five six seven eight nine ten eleven twelve"));
        chapter.getContents().add(new BMLImg("pic.png"));
        ((BMLImg) chapter.getContents().get(2)).setCopyRightReference("cr");
        chapter.getContents().add(new BMLParaNewLine("abcdefghijklmnopqrstuvwxyz0123456789 end"));
        // At this width only a couple of short words fit on a line, so the twelve-word paragraph
        // must wrap over several lines and pages.
        float width = paint.measureText("twelve eleven");
        ChapterVO chapterVO = new ChapterProcessingEngine(paint, width, 60, 12, 11, 10, 8, 2)
                .processChapter(chapter, "root/");
        StringBuilder text = new StringBuilder();
        for (PageVO page : chapterVO.getPages()) {
            // Height is rebuilt for each page from the test's own model: a text line takes its
            // size plus 2, and an image takes 30.
            float height = 0;
            assertEquals("heading", page.getCommands().get(0).script);
            for (CommandVO command : page.getCommands()) {
                switch (command.commandType) {
                    // continue skips both the width check and the text log, because an image
                    // script is a path, not shown text.
                    case IMAGE: height += 30; continue;
                    case CHAPTER_TITLE: paint.setTextSize(12); height += 14; break;
                    case HEADER1: paint.setTextSize(11); height += 13; break;
                    case CHAPTER_PAGE_HEADING: case IMAGE_CR: paint.setTextSize(8); height += 10; break;
                    default: paint.setTextSize(10); height += 12;
                }
                assertTrue(command.script, paint.measureText(command.script) <= width);
                // The heading is left out of the joined text because it opens every page, as
                // asserted above.
                if (command.commandType != COMMAND_TYPE.CHAPTER_PAGE_HEADING) {
                    text.append(command.script).append(' ');
                }
            }
            assertTrue("page height " + height, height <= 60);
        }
        assertTrue(chapterVO.getPages().size() > 2);
        // The 36-character token comes back as abcdefghijklm, nopqrstuvwxyz and 0123456789. A word
        // wider than the line is therefore cut into pieces instead of overflowing.
        assertEquals("the title part one one two three four five six seven eight nine ten eleven twelve cr "
                + "abcdefghijklm nopqrstuvwxyz 0123456789 end ", text.toString());
        assertEquals("root/pic.png", lines(chapterVO, COMMAND_TYPE.IMAGE).get(0));
        // The trailing BMLParaNewLine shows up as a NEW_LINE command right after the last page's
        // heading.
        assertEquals(COMMAND_TYPE.NEW_LINE, chapterVO.getPages().get(chapterVO.getPages().size() - 1).getCommands().get(1).commandType);
    }

    /**
     * Shows converted text as space-separated tokens: a char below 0x80 as itself, anything higher
     * as uppercase hex. For example, "௦௧௨a-1." becomes "80 81 8D a - 1 .".
     */
    private static String codes(String text) {
        StringBuilder codes = new StringBuilder();
        for (char c : UnicodeUtil.unicode2tsc(text).toCharArray()) {
            codes.append(c < 0x80 ? String.valueOf(c) : Integer.toHexString(c).toUpperCase()).append(' ');
        }
        return codes.toString().trim();
    }

    /**
     * The fourth case gives the same codes as the tail of the third, so both ways of writing these
     * vowel signs convert alike.
     */
    @Test
    public void unicodeTurnsIntoTSCIIInVisualOrder() {
        // vowels, consonant + aa/i/ii, pulli
        assertEquals("AB AE B8 A1 C5 A2 C1 A3 F5", codes("அஈகாவிமீம்"));
        // u and uu ligatures, ட with i and ii
        assertEquals("CC DD 99 9C CA CB", codes("குசூஙுஞூடிடீ"));
        // prefix signs before the consonant, o / oo / au split around it
        assertEquals("A6 B8 A7 BA A8 C0 A6 C1 A1 A7 C6 A1 A6 BE AA", codes("கெசேபைமொழோதௌ"));
        // the same vowels written in two parts
        assertEquals("A6 C1 A1 A6 BE AA", codes("மொதௌ"));
        // Grantha letters, their pulli and vowel forms, க்ஷ and ஸ்ரீ
        assertEquals("83 8A 84 A4 A6 86 87 8C 82", codes("ஜஸ்ஷுஹெக்ஷக்ஷ்ஸ்ரீ"));
        // digits, and characters outside Tamil pass through
        assertEquals("80 81 8D a - 1 .", codes("௦௧௨a-1."));
    }
}
