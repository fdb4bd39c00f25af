/*
 * Breaks text carrying two-character ~ formatting tags into lines of at most 216 pixels, pads each
 * line's gaps toward that width, and draws the result one more line per tick with animated arrow
 * sprites. wrapText returns the line strings followed by two space-prefixed number lists: per-line
 * gap counts and tag widths. justifyLines reads that layout and returns the same shape, which
 * drawLines expects. setFont must come first, and reset must run before each new text, because the
 * line vectors and lists only grow between resets. The scratch buffer, the selection indexes and
 * hasMoreLines are static and shared by all instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPager {
	private String currentLine;
	/**
	 * Each constructor replaces this shared buffer; replaceTimes and justifyLines leave it empty
	 * after use.
	 */
	private static StringBuffer scratch;
	public static boolean hasMoreLines = false;
	/**
	 * Index of the first revealed line that is the literal " ", or -1; selectionStart keeps that
	 * index to place the top arrow.
	 */
	private static int selectedLine = -1;
	private static int selectionStart = -1;
	private int linesPerPage;
	private StringBuffer lineBuffer = new StringBuffer();
	/**
	 * One " n" entry per emitted line, read back by nthFieldOf.
	 */
	private StringBuffer lineSpaceCounts = new StringBuffer();
	private StringBuffer lineTagWidths = new StringBuffer();
	private StringBuffer tagBuffer = new StringBuffer();
	/**
	 * Clip widths of the top and bottom arrows; each grows by 2 px per drawLines call until it
	 * reaches the sprite width, so the arrow is revealed from its left edge.
	 */
	public int leftClipWidth = 0, rightClipWidth = 0;
	private boolean pendingBreak = false;
	/**
	 * Number of lines already revealed on the current page.
	 */
	int visibleCount = 0;
	private Image backgroundImage = null;
	private Font font = null;
	private Vector lines = new Vector();
	private Vector justifiedLines = new Vector();
	private Vector spareVector = new Vector();
	/**
	 * Cap on the extra spaces added per gap, and on the leftover spaces.
	 */
	private int maxSpaces = 4;
	private Vector zeroFlags = new Vector();
	/**
	 * One entry is added per emitted line, alongside each line added to lines.
	 */
	private Vector breakFlags = new Vector();

	public TextPager() {
		scratch = new StringBuffer();
		Font.getFont(0, 1, 8);
	}

	private int stringWidth(String s) {
		// Returns -1 while no font is set.
		return font == null ? -1 : font.stringWidth(s);
	}

	// Parses the n-th number of a list in which every number is preceded by a space
	private static int nthFieldOf(String fields, int n) {
		int count = 0;
		int end = 0;
		int searchFrom = 0;
		int start = 0;
		// Each pass moves start to the next space and end to the space after it, or to -1 for the
		// last field. For " 3 0 5" with n = 1, pass one gives start 0 and end 2, and pass two
		// gives start 2 and end 4, so "0" is parsed.
		while (count <= n) {
			start = fields.indexOf(" ", searchFrom);
			searchFrom = fields.indexOf(" ", start + 1);
			count++;
			end = searchFrom;
		}

		return end != -1
				? Integer.parseInt(fields.substring(start + 1, end))
				: Integer.parseInt(fields.substring(start + 1, fields.length()));
	}

	// Replaces the first n occurrences of target; a leading single space is skipped
	private static String replaceTimes(int n, String source, String target,
			String replacement) {
		int replacementLength = replacement.length();
		int targetLength = target.length();
		int index = source.indexOf(target);
		// This is a reference comparison, true for the interned literal " " that justifyLines
		// passes; a space at index 0 is then left unreplaced.
		if (index == 0 && target == " ") {
			++index;
			index = source.indexOf(target, index);
		}

		scratch.setLength(0);
		String result;
		if (index != -1) {
			result = source;
			// n must not exceed the number of matches from index on, since a -1 index would make
			// substring throw.
			for (int i = 0; i < n; i++) {
				String before = result.substring(0, index);
				String after = result.substring(index + targetLength,
						result.length());
				result = scratch.append(before).append(replacement)
						.append(after).toString();
				// Searching on after the inserted text keeps a replacement that contains the
				// target from being matched again: replaceTimes(2, "a b c", " ", "  ") gives "a  b
				// c".
				index = result.indexOf(target, index + replacementLength);
				scratch.setLength(0);
			}
		} else {
			result = source;
		}

		return result;
	}

	// Lines are wrapped at a fixed width of 216 pixels; maxLineWidth is not used.
	// The returned vector ends with the space counts and the tag widths of all lines.
	public final Vector wrapText(String source, int maxLineWidth) {
		// Throws NullPointerException unless setFont has set a font.
		this.font.getHeight();
		int textLength = source.length();
		// Widths of the tag markers themselves, which are subtracted so that tags add no width.
		int tagWidthB = stringWidth("~b");
		int tagWidthU = stringWidth("~u");
		int tagWidthD = stringWidth("~d");
		int tagWidthL = stringWidth("~l");
		int tagWidthC = stringWidth("~c");
		// Only lineBuffer is cleared here; lines, lineSpaceCounts and lineTagWidths keep what
		// earlier calls added until reset.
		lineBuffer.setLength(0);
		if (textLength != 0) {
			int position = 0;
			boolean hardBreak = false;
			int tagWidth = 0;
			int segmentStart = 0;
			int lastTagWidth = 0;
			int breakPos = 0;
			int lineSpaces = 0;
			int numSpaces = 0;
			int lastSpacePos = 0;
			// Each pass appends the next word with its delimiter to lineBuffer. It then keeps the
			// word on the line, emits a lone oversized word, or emits the line without it.
			while (position < textLength) {
				// 10 is the newline and 32 the space character; whichever comes first ends the
				// word, and a newline sets hardBreak.
				int newlinePos = source.indexOf(10, position);
				int spacePos = source.indexOf(32, position);
				if (newlinePos == -1 && spacePos == -1) {
					breakPos = textLength;
				} else if (newlinePos != -1 && spacePos != -1) {
					if (newlinePos < spacePos) {
						hardBreak = true;
						breakPos = newlinePos;
					}

					if (newlinePos > spacePos) {
						numSpaces++;
						breakPos = spacePos;
					}
				}

				if (newlinePos != -1 && spacePos == -1) {
					hardBreak = true;
					breakPos = newlinePos;
				}

				if (newlinePos == -1 && spacePos != -1) {
					numSpaces++;
					breakPos = spacePos;
				}

				// The last word has no delimiter to include.
				if (newlinePos == -1 && spacePos == -1) {
					lineBuffer.append(source.substring(segmentStart, breakPos));
				} else {
					lineBuffer.append(source.substring(segmentStart, breakPos + 1));
				}

				// Formatting tags do not count toward the line width
				tagWidth = 0;
				int scanFrom = 0;
				// The whole buffer is rescanned on every pass, so tagWidth covers every tag on the
				// line so far.
				while (lineBuffer.toString().indexOf("~", scanFrom) != -1) {
					final int tildePos = lineBuffer.toString().indexOf("~",
							scanFrom);
					final char tag = lineBuffer.toString().charAt(tildePos + 1);
					if (tildePos != -1) {
						switch (tag) {
						case 'b':
							tagWidth += tagWidthB;
							scanFrom = tildePos + 1;
							break;

						// A ~c tag also keeps the eight characters that follow it out of the
						// width.
						case 'c':
							tagWidth += this.stringWidth(
									lineBuffer.toString().substring(tildePos + 2,
											tildePos + 10))
									+ tagWidthC;
							scanFrom = tildePos + 1;
							break;

						case 'd':
							tagWidth += tagWidthD;
							scanFrom = tildePos + 1;
							break;

						case 'l':
							tagWidth += tagWidthL;
							scanFrom = tildePos + 1;
							break;

						// A ~p tag clears hardBreak, so a newline in the same word does not end
						// the line, and every ~p tag is cut from the buffer.
						case 'p':
							hardBreak = false;
							this.pendingBreak = false;
							Integer.parseInt(lineBuffer.toString()
									.substring(tildePos + 3, tildePos + 6));
							final String text = lineBuffer.toString();
							this.tagBuffer.setLength(0);
							int searchFrom = 0;
							int copyFrom = 0;
							// Remove every ~p tag (seven characters long) from the line
							while (text.indexOf(126, searchFrom) != -1) {
								final int innerTilde = text.indexOf(126, searchFrom);
								final char innerTag = text.charAt(innerTilde + 1);
								searchFrom = innerTilde + 1;
								switch (innerTag) {
								case 'p':
									this.tagBuffer.append(text.substring(copyFrom,
											innerTilde));
									copyFrom = innerTilde + 7;
									break;

								default:
									break;
								}
							}

							if (copyFrom < text.length()) {
								this.tagBuffer
										.append(text.substring(copyFrom, text.length()));
							}

							final String stripped = this.tagBuffer.toString();
							this.lineBuffer.setLength(0);
							this.lineBuffer.append(stripped);
							scanFrom = tildePos + 1;
							break;

						case 'u':
							tagWidth += tagWidthU;
							scanFrom = tildePos + 1;
							break;

						default:
							scanFrom = tildePos + 1;
							break;
						}
					}
				}

				// If the buffer is too wide and, not counting a trailing space, holds no space, it
				// is a single word wider than any line, so it is emitted alone with 0 gaps instead
				// of being split.
				if (stringWidth(lineBuffer.toString()) - tagWidth > 216
						&& (numSpaces == 0 || numSpaces == 1)) {
					if (lineBuffer.toString()
							.charAt(lineBuffer.toString().length() - 1) == 32) {
						--numSpaces;
					}

					if (numSpaces == 0) {
						// One word has no gap to pad, and the tag width is this line's own.
						lines.addElement(lineBuffer.toString());
						lineSpaceCounts.append(" ").append(
								Integer.toString(0));
						lineTagWidths.append(" ").append(
								Integer.toString(tagWidth));
						if (pendingBreak) {
							breakFlags.addElement(Integer.toString(1));
							zeroFlags.addElement(Integer.toString(0));
						} else {
							breakFlags.addElement(Integer.toString(0));
							zeroFlags.addElement(Integer.toString(0));
						}

						pendingBreak = false;
						lineBuffer.setLength(0);
						numSpaces = 0;
						// a newline after the word ends this line, which has just been added
						hardBreak = false;
					}
				}

				// The buffer fits, so it becomes the candidate line minus one leading space, and
				// lineSpaces counts its inner gaps: "to be or " has 3 spaces and gives 2.
				if (stringWidth(lineBuffer.toString()) - tagWidth <= 216) {
					this.currentLine = lineBuffer.toString();
					if (this.currentLine.length() > 1 && this.currentLine.charAt(0) == 32) {
						this.currentLine = this.currentLine.substring(1,
								this.currentLine.length());
						lineSpaces = numSpaces - 1;
					} else {
						lineSpaces = numSpaces;
					}

					if (this.currentLine.length() != 0 && this.currentLine
							.charAt(this.currentLine.length() - 1) == 32) {
						--lineSpaces;
					}

					// The newline is the last character and is cut, so a buffer holding only the
					// newline becomes an empty line. Such a line records 0 gaps, so justifyLines
					// leaves it unpadded.
					if (hardBreak) {
						if (this.currentLine.length() - 1 == 0) {
							this.currentLine = " ";
						}

						this.currentLine = this.currentLine.substring(0,
								this.currentLine.length() - 1);
						lines.addElement(this.currentLine);
						if (pendingBreak) {
							breakFlags.addElement(Integer.toString(1));
							zeroFlags.addElement(Integer.toString(0));
						} else {
							breakFlags.addElement(Integer.toString(0));
							zeroFlags.addElement(Integer.toString(0));
						}

						pendingBreak = false;
						lineSpaceCounts.append(" ").append(Integer.toString(0));
						lineTagWidths.append(" ").append(Integer.toString(0));
						hardBreak = false;
						lineBuffer.setLength(0);
						numSpaces = 0;
						// added here, so the end of the text doesn't add it again
						this.currentLine = "";
					}

					// lastSpacePos and lastTagWidth remember the last point at which the line
					// still fitted.
					segmentStart = position = (lastSpacePos = breakPos) + 1;
					lastTagWidth = tagWidth;
					continue;
				}

				// The line overflowed: emit the part that still fitted and continue after it
				lines.addElement(this.currentLine);
				lineSpaceCounts.append(" ").append(Integer.toString(lineSpaces));
				lineTagWidths.append(" ").append(Integer.toString(lastTagWidth));
				if (pendingBreak) {
					breakFlags.addElement(Integer.toString(1));
					zeroFlags.addElement(Integer.toString(0));
				} else {
					breakFlags.addElement(Integer.toString(0));
					zeroFlags.addElement(Integer.toString(0));
				}

				pendingBreak = false;
				lineBuffer.setLength(0);
				numSpaces = 0;
				// Rewinding to just after the last fitting delimiter makes the word that
				// overflowed the first word of the next line.
				segmentStart = position = lastSpacePos + 1;
			}

			// Whatever fitted when the text ran out becomes the last line; it keeps its real gap
			// count, unlike a line ended by a newline, which records 0.
			if (this.currentLine.length() > 0) {
				lines.addElement(this.currentLine);
				if (pendingBreak) {
					breakFlags.addElement(Integer.toString(1));
					zeroFlags.addElement(Integer.toString(0));
				} else {
					breakFlags.addElement(Integer.toString(0));
					zeroFlags.addElement(Integer.toString(0));
				}

				pendingBreak = false;
				final String lastLine = this.currentLine;
				final int lastSpaces = lastLine.length() != 0
						&& lastLine.charAt(lastLine.length() - 1) == 32
						? numSpaces - 1
						: numSpaces;
				lineSpaceCounts.append(" ").append(Integer.toString(lastSpaces));
				lineTagWidths.append(" ").append(Integer.toString(tagWidth));
				lineBuffer.setLength(0);
			}

			// These two trailer entries are why callers take size() - 2 as the line count.
			lines.addElement(lineSpaceCounts.toString());
			lines.addElement(lineTagWidths.toString());
		}

		return lines;
	}

	// Pads the gaps of each line to a fixed width of 216 pixels; targetWidth is not used.
	public final Vector justifyLines(Vector wrapped, int targetWidth) {
		// Expects the layout from wrapText: the lines, then the gap-count list and the tag-width
		// list.
		final int lineCount = wrapped.size() - 2;
		final int spaceWidth = stringWidth(" ");
		final String spaceCounts = wrapped.elementAt(lineCount).toString();
		final String tagWidths = wrapped.elementAt(lineCount + 1).toString();
		int j = 0;
		int extraSpaces;
		int quotient;
		int spacesPerGap;
		int remainder;
		String padding;
		while (j < lineCount) {
			this.currentLine = wrapped.elementAt(j).toString();
			// Free pixels measured in spaces: a 180 px line with no tags and 4 px spaces gives
			// (216 - 180) / 4 = 9.
			extraSpaces = (216 - (stringWidth(this.currentLine) - TextPager.nthFieldOf(tagWidths, j))) / spaceWidth;
			final int gapCount = nthFieldOf(spaceCounts, j);
			if (gapCount == 0) {
				this.justifiedLines.addElement(this.currentLine);
			} else {
				// A negative gap count makes both the quotient and the remainder 0, so the line
				// passes through unchanged.
				if (gapCount >= 0) {
					quotient = extraSpaces / gapCount;
				} else {
					quotient = 0;
				}

				spacesPerGap = quotient;
				if (quotient > this.maxSpaces) {
					spacesPerGap = this.maxSpaces;
				}

				if (gapCount >= 0) {
					remainder = extraSpaces % gapCount;
				} else {
					remainder = 0;
				}

				extraSpaces = remainder;
				if (remainder > this.maxSpaces) {
					extraSpaces = this.maxSpaces;
				}

				// The padding starts with one space for the gap it replaces. With 9 extra spaces
				// and 2 gaps, each gap becomes 5 spaces and the remainder of 1 widens the first
				// gap to 6, for 11 spaces in all.
				scratch.append(" ");
				if (spacesPerGap != 0) {
					for (int k = 0; k < spacesPerGap; ++k) {
						scratch.append(" ");
					}

					padding = scratch.toString();
					this.currentLine = replaceTimes(gapCount,
							this.currentLine, " ", padding);
					this.currentLine = replaceTimes(extraSpaces, this.currentLine,
							" ", "  ");
					justifiedLines.addElement(this.currentLine);
				}

				if (extraSpaces != 0 && spacesPerGap == 0) {
					currentLine = replaceTimes(extraSpaces, currentLine, " ",
							"  ");
					justifiedLines.addElement(currentLine);
				}

				if (spacesPerGap == 0 && extraSpaces == 0) {
					justifiedLines.addElement(currentLine);
				}

				scratch.setLength(0);
			}

			++j;
		}

		// Two placeholder trailers keep size() - 2 equal to the line count for drawLines.
		justifiedLines.addElement("0");
		justifiedLines.addElement("0");
		return justifiedLines;
	}

	/**
	 * Must run before each new text, because wrapText and justifyLines append to these buffers and
	 * vectors.
	 */
	public final void reset() {
		scratch.setLength(0);
		spareVector.setSize(0);
		this.lines.setSize(0);
		this.justifiedLines.setSize(0);
		this.lineBuffer.setLength(0);
		this.lineSpaceCounts.setLength(0);
		this.lineTagWidths.setLength(0);
		this.tagBuffer.setLength(0);
		this.visibleCount = 0;
		this.leftClipWidth = 0;
		this.rightClipWidth = 0;
		selectedLine = -1;
		selectionStart = -1;
	}

	public final void drawLines(final Vector textLines, final int firstLine, int x,
			int y, int width, int pageHeight, Graphics graphics) {
		int lineHeight = this.font.getHeight();
		// A non-positive page height falls back to 320.
		if (pageHeight <= 0) {
			pageHeight = 320;
		}
		linesPerPage = pageHeight / lineHeight;
		int lineCount = textLines.size() - 2;
		hasMoreLines = false;
		int visibleLines;
		if (lineCount - firstLine < linesPerPage) {
			visibleLines = lineCount - firstLine;
		} else {
			hasMoreLines = true;
			visibleLines = linesPerPage;
		}
		if ((linesPerPage + firstLine) >= (textLines.size() - 2)) {
			hasMoreLines = false;
		}
		textLines.elementAt(textLines.size() - 1).toString();

		// Draws the line being revealed through Game.drawText, one row below the lines already
		// shown.
		if (this.visibleCount < visibleLines) {
			Game.drawText(textLines.elementAt(this.visibleCount + firstLine)
					.toString(), x, this.visibleCount * lineHeight + y, graphics);
		}

		if (Game.advanceTick) {
			// Each tick reveals one more line, up to visibleLines. Since visibleCount + firstLine
			// then reaches at most size() - 2, the lookup below stays inside the vector, at worst
			// on a trailer entry.
			if (++this.visibleCount >= visibleLines) {
				this.visibleCount = visibleLines;
			}

			// This is a reference comparison with the literal " ". The first such line reached
			// sets both selection indexes; past the fourth revealed line, any other line clears
			// only selectedLine.
			if (textLines.elementAt(this.visibleCount + firstLine).toString() == " ") {
				if (selectedLine == -1) {
					selectedLine = this.visibleCount;
					selectionStart = this.visibleCount;
				}
			} else if (this.visibleCount > 4) {
				selectedLine = -1;
			}
		}

		// Every revealed line is redrawn on each call; anchor 20 is Graphics.TOP | Graphics.LEFT.
		for (int i = 0; i < this.visibleCount; ++i) {
			graphics.setClip(x, i * lineHeight + y, 240, pageHeight);
			graphics.setColor(7951908);
			graphics.drawString(textLines.elementAt(firstLine + i).toString(), x,
					i * lineHeight + y, 20);
		}

		// A state below 9 shows leftArrow at that frame, and a state above 9 shows rightArrow at
		// frame 2 - (state - 10), so 10 gives 2 and 12 gives 0; a state of 9 draws nothing.
		for (int arrow = 0; arrow < 3; ++arrow) {
			if (Game.arrowStates[arrow] != 0) {
				if (arrow == 0) {
					if (Game.arrowStates[arrow] < 9 && this.visibleCount > 2) {
						// Arrow 0 is centred on selectionStart's row once more than 2 lines are
						// revealed, and both of its sprites share leftClipWidth.
						graphics.setClip(240 - Game.arrowWidth >> 1,
								selectionStart * Game.rowHeight + y,
								this.leftClipWidth, 320);
						Game.leftArrow.setFrame(Game.arrowStates[arrow]);
						Game.leftArrow.setPosition(240 - Game.arrowWidth >> 1,
								selectionStart * Game.rowHeight + y);
						Game.leftArrow.paint(graphics);
						if ((this.leftClipWidth += 2) > Game.arrowWidth) {
							this.leftClipWidth = Game.arrowWidth;
						}
					}

					if (Game.arrowStates[arrow] > 9 && this.visibleCount > 2) {
						graphics.setClip(240 - Game.rightArrowWidth >> 1,
								selectionStart * Game.rowHeight + y,
								leftClipWidth, 320);
						Game.rightArrow.setFrame(2 - (Game.arrowStates[arrow] - 10));
						Game.rightArrow.setPosition(240
																- Game.rightArrowWidth
																>> 1,
								selectionStart * Game.rowHeight + y);
						Game.rightArrow.paint(graphics);
						if ((this.leftClipWidth += 2) > Game.rightArrowWidth) {
							this.leftClipWidth = Game.rightArrowWidth;
						}
					}
				}

				if (arrow == 1) {
					// Arrow 1 sits below the visible block once more than 6 lines are revealed,
					// clipped by rightClipWidth.
					if (Game.arrowStates[arrow] < 9 && this.visibleCount > 6) {
						graphics.setClip(240 - Game.arrowWidth >> 1,
								Game.rowHeight * visibleLines + y, this.rightClipWidth,
								320);
						Game.leftArrow.setFrame(Game.arrowStates[arrow]);
						Game.leftArrow.setPosition(240 - Game.arrowWidth >> 1,
								Game.rowHeight * visibleLines + y);
						Game.leftArrow.paint(graphics);
						if ((this.rightClipWidth += 2) > Game.arrowWidth) {
							this.rightClipWidth = Game.arrowWidth;
						}
					}

					if (Game.arrowStates[arrow] > 9 && this.visibleCount > 6) {
						graphics.setClip(240 - Game.rightArrowWidth >> 1,
								Game.rowHeight * visibleLines + y, this.rightClipWidth,
								320);
						Game.rightArrow.setFrame(2 - (Game.arrowStates[arrow] - 10));
						Game.rightArrow.setPosition(240
																- Game.rightArrowWidth
																>> 1,
								Game.rowHeight * visibleLines + y);
						Game.rightArrow.paint(graphics);
						if ((this.rightClipWidth += 2) > Game.rightArrowWidth) {
							this.rightClipWidth = Game.rightArrowWidth;
						}
					}
				}
			}
		}

		graphics.setFont(this.font);
	}

	/**
	 * wrapText and drawLines read the font directly, so this must be called before them.
	 */
	public final void setFont(final Font font) {
		this.backgroundImage = null;
		this.font = font;
	}
}
