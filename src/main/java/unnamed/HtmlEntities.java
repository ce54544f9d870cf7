/*
 * Provides the named-entity table for EntityDecoder: lookupEntity maps an entity name to the
 * single Character it stands for. The table is filled once by the static initializer when the
 * class loads and is only read afterwards. Names are case-sensitive keys without the ampersand or
 * semicolon, and an unknown name yields null.
 */
package unnamed;

import java.util.HashMap;

final public class HtmlEntities
extends EntityDecoder {
    /**
     * Shared by all instances; keys are entity names and values are boxed Characters.
     */
    private static final HashMap entities = new HashMap();

    /**
     * Each entity maps to exactly one char, so only code points in the Basic Multilingual Plane
     * can be listed.
     */
    private static void put(String name, char value) {
        entities.put(name, Character.valueOf(value));
    }

    /**
     * HashMap.get returns null for an absent key, so a reference given with its '&' or ';' still
     * attached, or in the wrong case, is not found.
     */
    protected final Character lookupEntity(String ref) {
        return (Character)entities.get(ref);
    }

    static {
        // Diaeresis group: the bare name is the spacing diaeresis itself. Yuml is the only capital
        // outside Latin-1 (U+0178), while its lowercase pair yuml is U+00FF.
        HtmlEntities.put("uml", '\u00a8');
        HtmlEntities.put("Auml", '\u00c4');
        HtmlEntities.put("Euml", '\u00cb');
        HtmlEntities.put("Iuml", '\u00cf');
        HtmlEntities.put("Ouml", '\u00d6');
        HtmlEntities.put("Uuml", '\u00dc');
        HtmlEntities.put("Yuml", '\u0178');
        HtmlEntities.put("auml", '\u00e4');
        HtmlEntities.put("euml", '\u00eb');
        HtmlEntities.put("iuml", '\u00ef');
        HtmlEntities.put("ouml", '\u00f6');
        HtmlEntities.put("uuml", '\u00fc');
        HtmlEntities.put("yuml", '\u00ff');
        // Acute group, again led by the spacing accent under the bare name; capitals and lowercase
        // letters differ only in the case of the name.
        HtmlEntities.put("acute", '\u00b4');
        HtmlEntities.put("Aacute", '\u00c1');
        HtmlEntities.put("Eacute", '\u00c9');
        HtmlEntities.put("Iacute", '\u00cd');
        HtmlEntities.put("Oacute", '\u00d3');
        HtmlEntities.put("Uacute", '\u00da');
        HtmlEntities.put("Yacute", '\u00dd');
        HtmlEntities.put("aacute", '\u00e1');
        HtmlEntities.put("eacute", '\u00e9');
        HtmlEntities.put("iacute", '\u00ed');
        HtmlEntities.put("oacute", '\u00f3');
        HtmlEntities.put("uacute", '\u00fa');
        HtmlEntities.put("yacute", '\u00fd');
        // Grave group has no bare accent entry, unlike acute, circumflex and tilde, so "grave"
        // alone looks up null.
        HtmlEntities.put("Agrave", '\u00c0');
        HtmlEntities.put("Egrave", '\u00c8');
        HtmlEntities.put("Igrave", '\u00cc');
        HtmlEntities.put("Ograve", '\u00d2');
        HtmlEntities.put("Ugrave", '\u00d9');
        HtmlEntities.put("agrave", '\u00e0');
        HtmlEntities.put("egrave", '\u00e8');
        HtmlEntities.put("igrave", '\u00ec');
        HtmlEntities.put("ograve", '\u00f2');
        HtmlEntities.put("ugrave", '\u00f9');
        // circ maps to the modifier letter circumflex U+02C6, not the ASCII caret, so decoded text
        // does not gain a '^'.
        HtmlEntities.put("circ", '\u02c6');
        HtmlEntities.put("Acirc", '\u00c2');
        HtmlEntities.put("Ecirc", '\u00ca');
        HtmlEntities.put("Icirc", '\u00ce');
        HtmlEntities.put("Ocirc", '\u00d4');
        HtmlEntities.put("Ucirc", '\u00db');
        HtmlEntities.put("acirc", '\u00e2');
        HtmlEntities.put("ecirc", '\u00ea');
        HtmlEntities.put("icirc", '\u00ee');
        HtmlEntities.put("ocirc", '\u00f4');
        HtmlEntities.put("ucirc", '\u00fb');
        // S with caron, in Latin Extended-A, so outside the single-byte Latin-1 range.
        HtmlEntities.put("Scaron", '\u0160');
        HtmlEntities.put("scaron", '\u0161');
        // tilde maps to the small tilde U+02DC, not the ASCII '~'.
        HtmlEntities.put("tilde", '\u02dc');
        HtmlEntities.put("Atilde", '\u00c3');
        HtmlEntities.put("Ntilde", '\u00d1');
        HtmlEntities.put("Otilde", '\u00d5');
        HtmlEntities.put("atilde", '\u00e3');
        HtmlEntities.put("ntilde", '\u00f1');
        HtmlEntities.put("otilde", '\u00f5');
        // Ring, cedilla, stroke and ligature letters; OElig and oelig lie in Latin Extended-A, the
        // rest in Latin-1.
        HtmlEntities.put("Aring", '\u00c5');
        HtmlEntities.put("aring", '\u00e5');
        HtmlEntities.put("cedil", '\u00b8');
        HtmlEntities.put("Ccedil", '\u00c7');
        HtmlEntities.put("ccedil", '\u00e7');
        HtmlEntities.put("Oslash", '\u00d8');
        HtmlEntities.put("oslash", '\u00f8');
        HtmlEntities.put("AElig", '\u00c6');
        HtmlEntities.put("aelig", '\u00e6');
        HtmlEntities.put("OElig", '\u0152');
        HtmlEntities.put("oelig", '\u0153');
        // Eth and thorn, where name case picks capital or small letter.
        HtmlEntities.put("ETH", '\u00d0');
        HtmlEntities.put("eth", '\u00f0');
        HtmlEntities.put("THORN", '\u00de');
        HtmlEntities.put("thorn", '\u00fe');
        // nbsp maps to an ordinary space U+0020, so decoded text carries plain spaces where the
        // source had non-breaking ones.
        HtmlEntities.put("nbsp", ' ');
        HtmlEntities.put("szlig", '\u00df');
        // amp, quot, apos, lt and gt give back the characters that markup escapes; sect sits among
        // them.
        HtmlEntities.put("amp", '&');
        HtmlEntities.put("sect", '\u00a7');
        HtmlEntities.put("quot", '\"');
        HtmlEntities.put("apos", '\'');
        // Curly double quotes: left, right, and low-9 for the opening quote used in German text.
        HtmlEntities.put("ldquo", '\u201c');
        HtmlEntities.put("rdquo", '\u201d');
        HtmlEntities.put("bdquo", '\u201e');
        HtmlEntities.put("lt", '<');
        HtmlEntities.put("gt", '>');
        HtmlEntities.put("laquo", '\u00ab');
        HtmlEntities.put("raquo", '\u00bb');
        HtmlEntities.put("reg", '\u00ae');
        HtmlEntities.put("copy", '\u00a9');
        HtmlEntities.put("trade", '\u2122');
        // Prime and prime differ only in case, double prime U+2033 versus single prime U+2032,
        // which is why lookups must keep the name's case.
        HtmlEntities.put("Prime", '\u2033');
        HtmlEntities.put("prime", '\u2032');
        HtmlEntities.put("times", '\u00d7');
        HtmlEntities.put("deg", '\u00b0');
        HtmlEntities.put("bull", '\u2022');
        HtmlEntities.put("hellip", '\u2026');
        // Currency and separator signs; euro is U+20AC, outside Latin-1, while the others are
        // inside it.
        HtmlEntities.put("curren", '\u00a4');
        HtmlEntities.put("brvbar", '\u00a6');
        HtmlEntities.put("frasl", '\u2044');
        HtmlEntities.put("middot", '\u00b7');
        HtmlEntities.put("cent", '\u00a2');
        HtmlEntities.put("pound", '\u00a3');
        HtmlEntities.put("yen", '\u00a5');
        HtmlEntities.put("euro", '\u20ac');
        // Superscript digits and vulgar fractions, one precomposed character each.
        HtmlEntities.put("sup1", '\u00b9');
        HtmlEntities.put("sup2", '\u00b2');
        HtmlEntities.put("sup3", '\u00b3');
        HtmlEntities.put("frac14", '\u00bc');
        HtmlEntities.put("frac12", '\u00bd');
        HtmlEntities.put("frac34", '\u00be');
        // Ordinal indicators and the inverted question and exclamation marks.
        HtmlEntities.put("ordf", '\u00aa');
        HtmlEntities.put("ordm", '\u00ba');
        HtmlEntities.put("iquest", '\u00bf');
        HtmlEntities.put("iexcl", '\u00a1');
        // shy is the soft hyphen U+00AD, which most renderers show only at a line break, so
        // decoded text may look unchanged.
        HtmlEntities.put("plusmn", '\u00b1');
        HtmlEntities.put("divide", '\u00f7');
        HtmlEntities.put("macr", '\u00af');
        HtmlEntities.put("micro", '\u00b5');
        HtmlEntities.put("para", '\u00b6');
        HtmlEntities.put("shy", '\u00ad');
        // Greek alphabet in capital and small pairs running from U+0391 and U+03B1. sigmaf is the
        // final small sigma U+03C2 and has no capital form.
        HtmlEntities.put("Alpha", '\u0391');
        HtmlEntities.put("alpha", '\u03b1');
        HtmlEntities.put("Beta", '\u0392');
        HtmlEntities.put("beta", '\u03b2');
        HtmlEntities.put("Gamma", '\u0393');
        HtmlEntities.put("gamma", '\u03b3');
        HtmlEntities.put("Delta", '\u0394');
        HtmlEntities.put("delta", '\u03b4');
        HtmlEntities.put("Epsilon", '\u0395');
        HtmlEntities.put("epsilon", '\u03b5');
        HtmlEntities.put("Zeta", '\u0396');
        HtmlEntities.put("zeta", '\u03b6');
        HtmlEntities.put("Eta", '\u0397');
        HtmlEntities.put("eta", '\u03b7');
        HtmlEntities.put("Theta", '\u0398');
        HtmlEntities.put("theta", '\u03b8');
        HtmlEntities.put("Iota", '\u0399');
        HtmlEntities.put("iota", '\u03b9');
        HtmlEntities.put("Kappa", '\u039a');
        HtmlEntities.put("kappa", '\u03ba');
        HtmlEntities.put("Lambda", '\u039b');
        HtmlEntities.put("lambda", '\u03bb');
        HtmlEntities.put("Mu", '\u039c');
        HtmlEntities.put("mu", '\u03bc');
        HtmlEntities.put("Nu", '\u039d');
        HtmlEntities.put("nu", '\u03bd');
        HtmlEntities.put("Xi", '\u039e');
        HtmlEntities.put("xi", '\u03be');
        HtmlEntities.put("Omicron", '\u039f');
        HtmlEntities.put("omicron", '\u03bf');
        HtmlEntities.put("Pi", '\u03a0');
        HtmlEntities.put("pi", '\u03c0');
        HtmlEntities.put("Rho", '\u03a1');
        HtmlEntities.put("rho", '\u03c1');
        HtmlEntities.put("Sigma", '\u03a3');
        HtmlEntities.put("sigmaf", '\u03c2');
        HtmlEntities.put("sigma", '\u03c3');
        HtmlEntities.put("Tau", '\u03a4');
        HtmlEntities.put("tau", '\u03c4');
        HtmlEntities.put("Upsilon", '\u03a5');
        HtmlEntities.put("upsilon", '\u03c5');
        HtmlEntities.put("Phi", '\u03a6');
        HtmlEntities.put("phi", '\u03c6');
        HtmlEntities.put("Chi", '\u03a7');
        HtmlEntities.put("chi", '\u03c7');
        HtmlEntities.put("Psi", '\u03a8');
        HtmlEntities.put("psi", '\u03c8');
        HtmlEntities.put("Omega", '\u03a9');
        HtmlEntities.put("omega", '\u03c9');
        // Greek symbol variants: theta symbol, upsilon with hook and pi symbol, distinct from the
        // letters above.
        HtmlEntities.put("thetasym", '\u03d1');
        HtmlEntities.put("upsih", '\u03d2');
        HtmlEntities.put("piv", '\u03d6');
        HtmlEntities.put("weierp", '\u2118');
        HtmlEntities.put("image", '\u2111');
        HtmlEntities.put("real", '\u211c');
        HtmlEntities.put("oline", '\u203e');
        HtmlEntities.put("alefsym", '\u2135');
        // Arrows, where a capital first letter selects the double arrow: lArr is U+21D0, larr is
        // U+2190.
        HtmlEntities.put("lArr", '\u21d0');
        HtmlEntities.put("larr", '\u2190');
        HtmlEntities.put("uArr", '\u21d1');
        HtmlEntities.put("uarr", '\u2191');
        HtmlEntities.put("rArr", '\u21d2');
        HtmlEntities.put("rarr", '\u2192');
        HtmlEntities.put("dArr", '\u21d3');
        HtmlEntities.put("darr", '\u2193');
        HtmlEntities.put("hArr", '\u21d4');
        HtmlEntities.put("harr", '\u2194');
        HtmlEntities.put("crarr", '\u21b5');
        // Latin small f with hook and the mathematical operators; minus is U+2212, not the ASCII
        // hyphen.
        HtmlEntities.put("fnof", '\u0192');
        HtmlEntities.put("forall", '\u2200');
        HtmlEntities.put("part", '\u2202');
        HtmlEntities.put("exist", '\u2203');
        HtmlEntities.put("empty", '\u2205');
        HtmlEntities.put("nabla", '\u2207');
        HtmlEntities.put("isin", '\u2208');
        HtmlEntities.put("notin", '\u2209');
        HtmlEntities.put("ni", '\u220b');
        HtmlEntities.put("prod", '\u220f');
        HtmlEntities.put("sum", '\u2211');
        HtmlEntities.put("minus", '\u2212');
        HtmlEntities.put("lowast", '\u2217');
        HtmlEntities.put("radic", '\u221a');
        HtmlEntities.put("prop", '\u221d');
        HtmlEntities.put("infin", '\u221e');
        HtmlEntities.put("ang", '\u2220');
        HtmlEntities.put("and", '\u2227');
        HtmlEntities.put("or", '\u2228');
        HtmlEntities.put("not", '\u00ac');
        HtmlEntities.put("cap", '\u2229');
        HtmlEntities.put("cup", '\u222a');
        HtmlEntities.put("int", '\u222b');
        HtmlEntities.put("there4", '\u2234');
        HtmlEntities.put("sim", '\u223c');
        HtmlEntities.put("cong", '\u2245');
        HtmlEntities.put("asymp", '\u2248');
        HtmlEntities.put("ne", '\u2260');
        HtmlEntities.put("equiv", '\u2261');
        HtmlEntities.put("le", '\u2264');
        HtmlEntities.put("ge", '\u2265');
        // Subset and superset relations, plus circled plus, perpendicular and dot operator.
        HtmlEntities.put("sub", '\u2282');
        HtmlEntities.put("sup", '\u2283');
        HtmlEntities.put("nsub", '\u2284');
        HtmlEntities.put("sube", '\u2286');
        HtmlEntities.put("supe", '\u2287');
        HtmlEntities.put("oplus", '\u2295');
        HtmlEntities.put("perp", '\u22a5');
        HtmlEntities.put("sdot", '\u22c5');
        // Ceiling and floor brackets, then lang and rang as the angle brackets U+2329 and U+232A.
        HtmlEntities.put("lceil", '\u2308');
        HtmlEntities.put("rceil", '\u2309');
        HtmlEntities.put("lfloor", '\u230a');
        HtmlEntities.put("rfloor", '\u230b');
        HtmlEntities.put("lang", '\u2329');
        HtmlEntities.put("rang", '\u232a');
        // Black card suits and the lozenge.
        HtmlEntities.put("loz", '\u25ca');
        HtmlEntities.put("spades", '\u2660');
        HtmlEntities.put("clubs", '\u2663');
        HtmlEntities.put("hearts", '\u2665');
        HtmlEntities.put("diams", '\u2666');
        // Fixed-width spaces: en space, em space and thin space.
        HtmlEntities.put("ensp", '\u2002');
        HtmlEntities.put("emsp", '\u2003');
        HtmlEntities.put("thinsp", '\u2009');
        // En and em dash and the curly single quotes, including the low-9 form.
        HtmlEntities.put("ndash", '\u2013');
        HtmlEntities.put("mdash", '\u2014');
        HtmlEntities.put("lsquo", '\u2018');
        HtmlEntities.put("rsquo", '\u2019');
        HtmlEntities.put("sbquo", '\u201a');
        // Daggers, per mille and the single angle quotation marks close the table.
        HtmlEntities.put("dagger", '\u2020');
        HtmlEntities.put("Dagger", '\u2021');
        HtmlEntities.put("permil", '\u2030');
        HtmlEntities.put("lsaquo", '\u2039');
        HtmlEntities.put("rsaquo", '\u203a');
    }
}
