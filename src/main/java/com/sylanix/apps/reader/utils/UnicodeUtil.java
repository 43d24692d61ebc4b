package com.sylanix.apps.reader.utils;

/**
 * Converts Unicode Tamil text to TSCII 1.7, the encoding the TSC fonts draw. TSCII is in visual
 * order: the e, ee and ai signs stand before their consonant, and the o, oo and au signs are split
 * around it. The result holds one char per TSCII byte; characters outside Tamil pass through.
 */
public class UnicodeUtil {

	// Consonants in TSCII order: 0xB8 onwards, their pulli forms 0xEC onwards.
	private static final String CONSONANTS = "கஙசஞடணதநபமயரலவழளறன";
	/**
	 * Indexed like CONSONANTS: the u form of each consonant. CONSONANT_UU is indexed the same way.
	 */
	private static final char[] CONSONANT_U = { 0xCC, 0x99, 0xCD, 0x9A, 0xCE, 0xCF, 0xD0, 0xD1,
			0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB };
	private static final char[] CONSONANT_UU = { 0xDC, 0x9B, 0xDD, 0x9C, 0xDE, 0xDF, 0xE0, 0xE1,
			0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0xEA, 0xEB };
	// Grantha consonants: 0x83 onwards, their pulli forms 0x88 onwards.
	private static final String GRANTHA = "ஜஷஸஹ";
	/**
	 * The two sequences below are matched before the single letters.
	 */
	private static final String KSSA = "க்ஷ";
	private static final String SRI = "ஸ்ரீ";
	// Vowels from அ to ஃ: 0xAB onwards.
	private static final String VOWELS = "அஆஇஈஉஊஎஏஐஒஓஔஃ";
	private static final String DIGITS = "௦௧௨௩௪௫௬௭௮௯௰௱௲";
	private static final char[] DIGIT_CODES = { 0x80, 0x81, 0x8D, 0x8E, 0x8F, 0x90, 0x95, 0x96,
			0x97, 0x98, 0x9D, 0x9E, 0x9F };
	// Vowel signs ா ி ீ ு ூ ெ ே ை: 0xA1 onwards; the au length mark ௗ is 0xAA.
	private static final String SIGNS = "\u0BBE\u0BBF\u0BC0\u0BC1\u0BC2\u0BC6\u0BC7\u0BC8";
	private static final char PULLI = '\u0BCD';

	/**
	 * text must not be null.
	 */
	public static String unicode2tsc(String text) {
		StringBuilder tsc = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int consonant = CONSONANTS.indexOf(c);
			int grantha = GRANTHA.indexOf(c);
			char base, pulliForm, uForm, uuForm;
			// SRI begins with a GRANTHA letter and KSSA with a CONSONANTS letter. Checking them
			// first keeps those letters from being taken alone. SRI maps to one code and takes no
			// sign.
			if (text.startsWith(SRI, i)) {
				tsc.append((char) 0x82);
				i += SRI.length();
				continue;
			} else if (text.startsWith(KSSA, i)) {
				base = 0x87;
				pulliForm = 0x8C;
				uForm = 0;
				uuForm = 0;
				i += KSSA.length();
			} else if (consonant >= 0) {
				base = (char) (0xB8 + consonant);
				pulliForm = (char) (0xEC + consonant);
				uForm = CONSONANT_U[consonant];
				uuForm = CONSONANT_UU[consonant];
				i++;
			} else if (grantha >= 0) {
				base = (char) (0x83 + grantha);
				pulliForm = (char) (0x88 + grantha);
				uForm = 0;
				uuForm = 0;
				i++;
			} else {
				tsc.append(convertLetter(c));
				i++;
				continue;
			}
			// At the end of the text the sign is 0. That falls to default, whose i-- leaves i at
			// the length, so the loop ends.
			char sign = i < text.length() ? text.charAt(i) : 0;
			i++;
			switch (sign) {
			case PULLI:
				tsc.append(pulliForm);
				break;
			case '\u0BBF':
				// Only the base 0xBC has its own code for the i and ii signs; every other base is
				// followed by the sign.
				appendLigature(tsc, base == 0xBC ? (char) 0xCA : 0, base, (char) 0xA2);
				break;
			case '\u0BC0':
				appendLigature(tsc, base == 0xBC ? (char) 0xCB : 0, base, (char) 0xA3);
				break;
			case '\u0BC1':
				// Grantha letters and KSSA have a u form of 0, so they get the base and the sign.
				appendLigature(tsc, uForm, base, (char) 0xA4);
				break;
			case '\u0BC2':
				appendLigature(tsc, uuForm, base, (char) 0xA5);
				break;
			case '\u0BC6':
			case '\u0BC7':
			case '\u0BC8':
				tsc.append(convertLetter(sign)).append(base);
				break;
			case '\u0BCA':
				// o is the e sign, then the base, then the aa sign (0xA1 + 5 and 0xA1 + 0 in SIGNS
				// order). oo uses the ee sign, and au ends with the length mark.
				tsc.append((char) 0xA6).append(base).append((char) 0xA1);
				break;
			case '\u0BCB':
				tsc.append((char) 0xA7).append(base).append((char) 0xA1);
				break;
			case '\u0BCC':
				tsc.append((char) 0xA6).append(base).append((char) 0xAA);
				break;
			default:
				// No sign of its own: the letter stands alone and the next char is read again.
				tsc.append(base);
				i--;
				break;
			}
		}
		return tsc.toString();
	}

	/**
	 * Appends the ligature code where the font has one (non-zero), else the base and its sign.
	 */
	private static void appendLigature(StringBuilder tsc, char ligature, char base, char sign) {
		// 0 means no ligature; no table entry is 0.
		if (ligature != 0) {
			tsc.append(ligature);
		} else {
			tsc.append(base).append(sign);
		}
	}

	/**
	 * Converts a Tamil letter that needs no consonant: a vowel, a digit or a vowel sign.
	 */
	private static char convertLetter(char c) {
		// e.g. ஆ, index 1 in VOWELS, gives 0xAC. A sign not after a consonant also comes here.
		if (VOWELS.indexOf(c) >= 0) {
			return (char) (0xAB + VOWELS.indexOf(c));
		} else if (DIGITS.indexOf(c) >= 0) {
			// DIGITS and DIGIT_CODES are indexed alike, 13 entries each, and must stay the same
			// length.
			return DIGIT_CODES[DIGITS.indexOf(c)];
		} else if (SIGNS.indexOf(c) >= 0) {
			return (char) (0xA1 + SIGNS.indexOf(c));
		} else if (c == '\u0BD7') {
			return 0xAA;
		}
		return c;
	}
}
