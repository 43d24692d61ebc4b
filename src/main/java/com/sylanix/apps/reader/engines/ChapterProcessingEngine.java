package com.sylanix.apps.reader.engines;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.BMLTag;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.utils.UnicodeUtil;

/**
 * Lays a chapter out into pages: each CommandVO holds one line of text, measured with the paint at
 * the size of its kind, or one image, which takes half the content height. A line takes its font
 * size plus the line space.
 */
public class ChapterProcessingEngine {
	/**
	 * addText sets the paint's text size on each call, so afterwards the paint keeps the size of
	 * the last text laid out.
	 */
	private Paint paint;
	private float contentWidth;
	private float contentHeight;
	private float fontSizeTitle;
	private float fontSizeHeader;
	private float fontSizePara;
	private float fontSizePageHeader;
	private float lineSpace;

	/**
	 * Layout state for the chapter in progress. processChapter resets it, so one engine lays out
	 * one chapter at a time.
	 */
	private ChapterVO chapterVO;
	private PageVO page;
	private float usedHeight;
	private String pageHeading;

	public ChapterProcessingEngine(Paint _paint, float _contentWidth, float _contentHeight,
			float _fontSizeTitle, float _fontSizeHeader, float _fontSizePara,
			float _fontSizePageHeader, float _lineSpace) {
		paint = _paint;
		contentWidth = _contentWidth;
		contentHeight = _contentHeight;
		fontSizeTitle = _fontSizeTitle;
		fontSizeHeader = _fontSizeHeader;
		fontSizePara = _fontSizePara;
		fontSizePageHeader = _fontSizePageHeader;
		lineSpace = _lineSpace;
	}

	/**
	 * Turns the chapter's text to TSCII in place; image urls stay.
	 */
	public void updateChapterForTTFConversion(BMLChapter chapter) {
		chapter.setTitle(toTSC(chapter.getTitle()));
		chapter.setDescription(toTSC(chapter.getDescription()));
		chapter.setPageHeading(toTSC(chapter.getPageHeading()));
		for (BMLTag tag : chapter.getContents()) {
			// An image's script is its path, so only its credit line is converted.
			if (tag instanceof BMLImg) {
				BMLImg img = (BMLImg) tag;
				img.setCopyRightReference(toTSC(img.getCopyRightReference()));
			} else {
				tag.setScript(toTSC(tag.getScript()));
			}
		}
	}

	private String toTSC(String text) {
		return text == null ? null : UnicodeUtil.unicode2tsc(text);
	}

	/**
	 * Always yields at least one page, even for an empty chapter; that page then holds at most the
	 * heading.
	 */
	public ChapterVO processChapter(BMLChapter chapter, String rootPath) {
		chapterVO = new ChapterVO();
		pageHeading = chapter.getPageHeading();
		newPage();
		addText(chapter.getTitle(), COMMAND_TYPE.CHAPTER_TITLE, fontSizeTitle);
		addText(chapter.getDescription(), COMMAND_TYPE.CHAPTER_DESC, fontSizeHeader);
		for (BMLTag tag : chapter.getContents()) {
			if (tag instanceof BMLImg) {
				// The path is rootPath plus the script, e.g. "bml/" + "a.png" gives "bml/a.png".
				// An 800 px content height reserves 400 px.
				addCommand(new CommandVO(rootPath + tag.getScript(), COMMAND_TYPE.IMAGE), contentHeight / 2);
				addText(((BMLImg) tag).getCopyRightReference(), COMMAND_TYPE.IMAGE_CR, fontSizePageHeader);
			} else if (tag instanceof BMLHeader) {
				addText(tag.getScript(), COMMAND_TYPE.HEADER1, fontSizeHeader);
			} else if (tag instanceof BMLParaNewLine) {
				addText(tag.getScript(), COMMAND_TYPE.NEW_LINE, fontSizePara);
			} else {
				addText(tag.getScript(), COMMAND_TYPE.PARAGRAPH, fontSizePara);
			}
		}
		return chapterVO;
	}

	/**
	 * Counts the heading as one line only when it has text; addCommand uses it to tell a page that
	 * holds just its heading.
	 */
	private int headingLines() {
		return pageHeading != null && pageHeading.length() > 0 ? 1 : 0;
	}

	private void newPage() {
		page = new PageVO();
		chapterVO.addPage(page);
		usedHeight = 0;
		if (headingLines() > 0) {
			page.addCommand(new CommandVO(pageHeading, COMMAND_TYPE.CHAPTER_PAGE_HEADING));
			// e.g. a page heading size of 28.8 px and a line space of 18 px use 46.8 px before any
			// other line.
			usedHeight = fontSizePageHeader + lineSpace;
		}
	}

	/**
	 * Breaks the text into lines no wider than the content, word by word; a word wider than a line
	 * is broken where it must be.
	 */
	private void addText(String text, COMMAND_TYPE type, float fontSize) {
		// Blank text adds nothing, not even line spacing.
		if (text == null || text.trim().length() == 0) {
			return;
		}
		paint.setTextSize(fontSize);
		String line = "";
		// Any run of whitespace, including line breaks, becomes one space. The trim keeps split
		// from giving an empty first word.
		for (String word : text.trim().split("\\s+")) {
			String candidate = line.length() == 0 ? word : line + " " + word;
			if (paint.measureText(candidate) <= contentWidth) {
				line = candidate;
				continue;
			}
			if (line.length() > 0) {
				addCommand(new CommandVO(line, type), fontSize + lineSpace);
			}
			// fit starts at 1, so each piece has at least one char even when one char is wider
			// than the line, and the loop ends. Since the whole word overflows, fit stays below
			// its length, which leaves a non-empty rest.
			while (paint.measureText(word) > contentWidth) {
				int fit = 1;
				while (paint.measureText(word, 0, fit + 1) <= contentWidth) {
					fit++;
				}
				addCommand(new CommandVO(word.substring(0, fit), type), fontSize + lineSpace);
				word = word.substring(fit);
			}
			// The rest of a cut word, or the word that did not fit, starts the next line.
			line = word;
		}
		if (line.length() > 0) {
			addCommand(new CommandVO(line, type), fontSize + lineSpace);
		}
	}

	/**
	 * Adds a line of the given height, on a new page when it does not fit the current one; a page
	 * always takes at least one line besides its heading.
	 */
	private void addCommand(CommandVO command, float height) {
		// The size check lets a page holding only its heading take the item even when it
		// overflows. Without it, an item taller than a page would open empty pages without end.
		if (usedHeight + height > contentHeight && page.getCommands().size() > headingLines()) {
			newPage();
		}
		page.addCommand(command);
		usedHeight += height;
	}
}
