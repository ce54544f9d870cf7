/*
 * Builds the program's own HTML pages and the CSS text that styles them, all as strings assembled
 * in StringBuilders. All style methods except statisticsStyle start from the shared rules in
 * appendBaseCss and then add rules for their own page sections. Most page builders open the
 * document through page, appendPageHead or appendHead, which write the head and header and leave a
 * main element open; they then append body content, close main, and finish with appendFooter,
 * which writes the closing body and html tags. Settings and localized text come from the shared
 * AppConfig instance and from Messages. Text taken from request paths is passed through escapeHtml
 * before it is inserted.
 */
package unnamed;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Builds the basic HTML pages and their CSS styles.
 */
public final class HtmlPages
{
	/**
	 * Every builder reads settings through this one shared reference when it runs, so font size,
	 * URL paths, version and contact data take whatever values that instance holds when the page
	 * is built.
	 */
	private static final AppConfig config=AppConfig.INSTANCE;

	/**
	 * Writes the reset rules that every stylesheet except statisticsStyle starts with, into the
	 * caller's builder. Only the body rule depends on the argument. For "1em" it ends with
	 * "font-size:1em;line-height:1.5;}", and for "14px" it ends with "font-size:14px;}".
	 */
	private static void appendBaseCss(final StringBuilder sb, final String fontSize)
	{
		sb.append("body{margin:0;padding:0;font-family:Roboto,Verdana,sans-serif;font-size:").append(fontSize).append(';');
		// The line-height is added only for em sizes, so the pixel sizes built from
		// config.fontSize in headlineStyle and fileStyle keep the browser's default line height.
		if (fontSize.endsWith("em")) sb.append("line-height:1.5;");
		sb.append('}');
		sb.append("p{margin:0;padding:0}");
		sb.append("img{border:0}");
		sb.append("form{margin:0;padding:0}");
		sb.append("a{text-decoration:none}");
		// Table cells are set to nowrap and borderless here, and later style methods override this
		// per section with more specific selectors or later rules of equal weight.
		sb.append("table,tr,th,td{margin:0;padding:0;vertical-align:middle;white-space:nowrap;border:none 0 #000;font-style:normal;font-weight:normal}");
	}

	/**
	 * Appends rather than returns, so the caller chooses the builder and can add more rules before
	 * or after. It writes the base rules, link colours, table spacing, then the header, main and
	 * footer blocks, in that order.
	 */
	public static void appendMainCss(final StringBuilder sb)
	{
		appendBaseCss(sb,"1em");

		sb.append("main a:link {color:#900}");
		sb.append("main a:visited{color:#720}");
		sb.append("main a:hover{color:#000}");
		sb.append("main a:active{color:#900}");

		// These plain element selectors come after the base table rule, so for equal specificity
		// their padding and alignment replace the values from appendBaseCss.
		sb.append("table{margin:0;padding:0;text-align:left;vertical-align:top}");
		sb.append("tr{margin:0;padding:0;text-align:left;vertical-align:top}");
		sb.append("th{margin:0;padding:5px 10px 5px 0;text-align:left;vertical-align:top}");
		sb.append("td{margin:0;padding:5px 10px 5px 0;text-align:left;vertical-align:top}");
		sb.append("td.backgroundRed{margin:0;padding:0;text-align:left;vertical-align:top}");

		// The leading newline only splits the emitted CSS into readable chunks; CSS treats it as
		// whitespace.
		sb.append("\nheader{margin:0;padding:0;background:#900}");
		sb.append("header h1,header h2{margin:0;color:#fff;vertical-align:middle}");
		sb.append("header h1{font-size:1em;float:right;padding:.9em}");
		sb.append("header h2{font-size:1.4em;padding:.5em}");
		sb.append("header h1 a:before{vertical-align:-5px}");
		// Puts an inline SVG image, given as a data URL, before the header's h1 link text. The
		// trailing quoted space is a second part of the content value and separates the image from
		// the text.
		sb.append("header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \"}");
		// On hover or focus the same image is swapped for one with a different fill, so the icon
		// changes together with the Gold link colour set for the header links below.
		sb.append("header h1 a:hover:before,header h1 a:focus:before{content:url(\"")
			.append("data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e")
			.append("\")\" \"}");
		sb.append("header a,header a:visited{color:#fff;text-decoration:none}");
		sb.append("header a:active,header a:hover,header a:focus{color:Gold}");

		// The left padding is larger than the right, which indents the page body relative to the
		// full-width red header.
		sb.append("\nmain{margin:0;padding:2em 2em 0 3em;background:#fff}");
		sb.append("main h1{margin:0;padding:0 0 0.5em 0;font-size:1.4em;font-weight:bold;background:red}");
		sb.append("main h2{margin:0;padding:0 0 0.5em 0;font-size:1.2em;font-weight:bold;background:red}");
		sb.append("main h3{margin:0;padding:1em 0 0.5em 0;font-size:1.4em;font-weight:bold}");
		sb.append("main h4{margin:0;padding:1em 0 0.5em 0;font-size:1.2em;font-weight:bold}");
		sb.append("main h5{margin:0;padding:1em 0 0.5em 0;font-size:1em;font-weight:bold}");
		sb.append("main div{margin:0;padding:0 0 0 30px}");
		sb.append("main p      {margin:0;padding:0 0 1em 0}");
		sb.append("main ol     {margin:0;padding:0 0 1em 1.9em}");
		sb.append("main ul     {margin:0;padding:0 0 1em 1.3em;list-style-type:square}");
		sb.append("main ul.circle{margin:0;padding:0 0 1em 1.3em;list-style-type:circle}");
		sb.append("main li     {margin:0;padding:0 0 0.2em 0}");
		sb.append("main dt{margin:0;padding:0}");
		sb.append("main dd{margin:0;padding:0 0 1em 2em}");
		sb.append("main dd ul ul.circle{margin:0;padding:0 0 0 1em}");
		sb.append("main div.img  {margin:0;padding:2em 0 3em 0;text-align:center}");
		sb.append("main div.imgZoom{margin:0;padding:2em 0 3em 0;text-align:center}");

		// The .top rules style a container class that page bodies may use; td padding puts space
		// only to the right of each cell.
		sb.append(".top td    {margin:0;padding:0 2em 0 0}");

		sb.append(".top div.div2{margin:0;padding:0}");
		sb.append(".top div.div3{margin:0;padding:0}");
		sb.append(".top ul    {margin:0;padding:0;list-style-type:square;font:0.9em/1.6em}");
		sb.append(".top li    {margin:0;padding:0}");

		sb.append("main address{margin:0;padding:0 0 1em 0;font-style:normal}");
		sb.append("main td.right{text-align:right;vertical-align:top;white-space:nowrap}");
		sb.append("main ul a{color:#00f;text-decoration:none}");
		sb.append("main ul a:visited{color:#7f007f}");
		sb.append("main ul a:hover{color:#000}");
		sb.append("main th{text-align:right;font-weight:normal}");
		sb.append("main s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none}");
		sb.append("main u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none}");
		sb.append("main s.s{text-decoration:line-through}");
		sb.append("main u.s{text-decoration:line-through}");

		// Tables inside lists collapse borders and drop the generic 5px cell padding so nested
		// tables sit tight in the list item.
		sb.append("main ul table{border-collapse:collapse}");
		sb.append("main ul th,main ul td{padding:0 10px 0 0;border:0px}");

		// The i classes doc, css, com, script and error only set colours, so markup can tag spans
		// of source text by kind without changing the font style.
		sb.append("main pre   {margin:0;padding:0;border-width:0;font-size:1.3em;line-height:1.5em}");
		sb.append("main i{font-style:normal;font-weight:normal}");
		sb.append("main i.doc{color:#55f}");
		sb.append("main i.css{color:#f40}");
		sb.append("main i.com{color:#055}");
		sb.append("main i.script{color:#a40}");
		sb.append("main i.error{color:#f00}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}");
	}

	/**
	 * Returns a complete stylesheet for the pages that use the red header. The header and footer
	 * rules are the same as in appendMainCss, and it adds #s, bordered box tables and #config
	 * blocks.
	 */
	public static String headerStyle()
	{
		// 2500 is only the starting capacity; the builder grows if the rules exceed it.
		final StringBuilder sb=new StringBuilder(2500);
		appendBaseCss(sb,"1em");

		sb.append("\nheader{margin:0;padding:0;background:#900}");
		sb.append("header h1,header h2{margin:0;color:#fff;vertical-align:middle}");
		sb.append("header h1{font-size:1em;float:right;padding:.9em}");
		sb.append("header h2{font-size:1.4em;padding:.5em}");
		sb.append("header h1 a:before{vertical-align:-5px}");
		sb.append("header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \"}");
		sb.append("header h1 a:hover:before,header h1 a:focus:before{content:url(\"")
			.append("data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e")
			.append("\")\" \"}");
		sb.append("header a,header a:visited{color:#fff;text-decoration:none}");
		sb.append("header a:active,header a:hover,header a:focus{color:Gold}");

		// Rules for an element with id s, and below for id config. They take effect only on pages
		// whose markup uses those ids.
		sb.append("#s td{margin:0;padding:2em}");
		sb.append("#s h1{margin:0;padding:0;font-size:1.4em}");

		sb.append("main{margin:0;padding:2em 2em 0 3em;background:#fff}");
		sb.append("main div{margin:0 0 2em 2em;padding:0}");
		sb.append("main h1{margin:0 0 .3em 0;padding:0;font-size:1.4em;background:red}");
		sb.append("main h2{margin:1em 0 .2em 0;padding:0;font-size:1.2em;background:red}");
		sb.append("main .top th{vertical-align:top}");
		sb.append("main label{margin:0;padding:0;vertical-align:top}");
		sb.append("main th{text-align:right}");
		// Box tables collapse their borders into one outer frame with vertical lines between
		// columns. Head cells are grey and bold, and each row turns light grey while hovered.
		sb.append("main table.box {margin:0 0 1em 0;padding:0;border-collapse:collapse;border:solid 1px #000}");
		sb.append("main table.box thead th{padding:5px;text-align:center;font-weight:bold;background-color:#C0C0C0;border-style:solid;border-width:0 1px}");
		sb.append("main table.box tr:hover{background:#eee}");
		sb.append("main table.box th{padding:1px 5px;text-align:center;vertical-align:middle;font-weight:normal;border-style:solid;border-width:0 1px}");
		sb.append("main table.box td{padding:1px 5px;text-align:left;vertical-align:middle;border-style:solid;border-width:0 1px}");

		sb.append("#config{margin:0;padding:2em 2em 0 3em;background:#fff}");
		sb.append("#config th{padding:.5em;text-align:left;font-weight:bold}");
		sb.append("#config td{padding:.5em;text-align:left}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}");

		return sb.toString();
	}

	/**
	 * Stylesheet for listing pages with a #headline bar, not the header element, sized in pixels
	 * from the configuration. For example, with fontSize 13 the base call receives "13px", so no
	 * line-height is added.
	 */
	public static String headlineStyle()
	{
		final StringBuilder sb=new StringBuilder(2500);
		// Integer.toString plus "px" turns the configured integer into a CSS length; any int
		// works, including zero or a negative value.
		appendBaseCss(sb,Integer.toString(config.fontSize)+"px");

		sb.append("\n#headline{margin:0;padding:0;white-space:nowrap;color:#fff;background:#900}");
		sb.append("#headline td{margin:0;padding:0;white-space:nowrap;vertical-align:middle;width:100%}");
		sb.append("#headline h1{margin:0;padding:0.8em 0 0.8em 1em;font-size:1.4em;vertical-align:middle;color:#fff}");
		sb.append("#headline a{margin:0;padding:0;text-decoration:none;color:#fff}");

		sb.append("\nmain{margin:0;padding:2em 2em 0 1em;background:#fff}");
		sb.append("main td{white-space:nowrap}");
		sb.append("main tr:hover{background:#eee}");
		sb.append("main a    {color:#00f}");
		sb.append("main a:hover{color:#000;text-decoration:underline}");
		sb.append("main th img    {margin:0 5px}");
		sb.append("main th a:link,main th a:visited{color:#5A7394}");
		sb.append("main th a:active,main th a:hover{color:#000}");

		// The #dir, #line and #file blocks style three table ids a listing page can contain, all
		// kept on one line with vertical centering.
		sb.append("#dir{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("main tr{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("#dir td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("main th{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("#dir th a{vertical-align:middle;font-family:Roboto,Verdana,sans-serif}");
		sb.append("#dir th img{margin:0 5px}");
		sb.append("#dir td a{margin:0 5px 0 0}");
		// This later rule for main th adds right alignment and monospace on top of the margin and
		// padding rule above, because later declarations win at equal specificity.
		sb.append("main th{text-align:right;font-family:monospace}");

		sb.append("#info{margin:0 0 2em 0}");
		sb.append("#info caption{color:#f00}");
		sb.append("#info th{padding:0 5px;font-weight:bold;font-family:Roboto,Verdana,sans-serif}");
		sb.append("#info .error td{color:#f00}");

		sb.append("#line{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("#line td{margin:0;padding:0 5px;vertical-align:middle;white-space:nowrap}");

		sb.append("#file{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("#file td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
		sb.append("#file th img{margin:0 5px 0 0}");
		sb.append("#file td a{margin:0 5px 0 0}");

		// Bold text in paragraphs is red, and links with class l get a green crosshair cursor.
		sb.append("main p b{color:#f00}");
		sb.append("main p a.l{color:#1fb53b;cursor:crosshair;}");
		sb.append("main p a:hover{color:#f00}");
		sb.append("main h1{margin:0 0 1em 0;padding:0;font-size:1.4em;font-weight:bold}");
		sb.append("main div{margin:0;padding:0 0 0 30px}");
		sb.append("main ul a{color:#900}");
		sb.append("main ul{margin:-.5em 0 1em 0;padding:0;list-style-type:square}");
		sb.append("main li{margin:0;padding:0}");

		// These five single-letter classes match the paragraph classes that resourceErrorPage
		// writes; each gives one category its own colour.
		sb.append("main .a{margin:0;padding:0;white-space:nowrap;color:#900}");
		sb.append("main .u{margin:0;padding:0;white-space:nowrap;color:#49B53B}");
		sb.append("main .c{margin:0;padding:0;white-space:nowrap;color:#5A7394}");
		sb.append("main .l{margin:0;padding:0;white-space:nowrap;color:#000}");
		sb.append("main .e{margin:0;padding:0;white-space:nowrap;color:#f00}");

		// Italic is turned into a colour cue here, black and upright, with pre blocks green and
		// the i inside them monospace with whitespace kept.
		sb.append("main i{color:#000;font-style:normal}");
		sb.append("main div.b{margin:0 0 0 20px;padding:0}");
		sb.append("main p{margin:0}");
		sb.append("main p i{color:#f06000;font-style:normal}");
		sb.append("main pre{margin:0 0 1em 0;color:#008000;font-family:Roboto,Verdana,sans-serif}");
		sb.append("main pre i{color:#000;font-style:normal;white-space:pre;font-family:monospace}");
		sb.append("main pre a:link{color:#6f6f6f}");
		sb.append("main s{font-style:normal;font-weight:normal;text-decoration:none;color:#36c}");
		sb.append("main u{font-style:normal;font-weight:normal;text-decoration:none;color:#6f6f6f}");
		sb.append("main s.s{text-decoration:line-through}");
		sb.append("main u.s{text-decoration:line-through}");
		sb.append("dfn{font-style:normal;font-size:smaller}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}");

		return sb.toString();
	}

	/**
	 * Stylesheet for document pages with the red header. It differs from listStyle in heading
	 * padding, the boxed h3 links, the span rule, and iframe spacing, and it ends with a newline.
	 */
	public static String documentStyle()
	{
		final StringBuilder sb=new StringBuilder(2500);
		appendBaseCss(sb,"1em");

		// The four link states are set for links inside main only, so header and footer links keep
		// their own colours.
		sb.append("main a:link{color:#900}");
		sb.append("main a:visited{color:#720}");
		sb.append("main a:hover{color:#000}");
		sb.append("main a:active{color:#900}\n");

		sb.append("header{margin:0;padding:0;background:#900}");
		sb.append("header h1,header h2{margin:0;color:#fff;vertical-align:middle}");
		sb.append("header h1{font-size:1em;float:right;padding:.9em}");
		sb.append("header h2{font-size:1.4em;padding:.5em}");
		sb.append("header h1 a:before{vertical-align:-5px}");
		sb.append("header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \"}");
		sb.append("header h1 a:hover:before,header h1 a:focus:before{content:url(\"")
			.append("data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e")
			.append("\")\" \"}");
		sb.append("header a,header a:visited{color:#fff;text-decoration:none}");
		sb.append("header a:active,header a:hover,header a:focus{color:Gold}");

		sb.append("main{margin:0;padding:2em 2em 0 3em;background:#fff}");
		sb.append("main h3{margin:0;padding:1em 0 0.5em 0;font-size:1.4em;font-weight:bold}");
		sb.append("main h4{margin:0;padding:1em 0 0.5em 0;font-size:1.2em;font-weight:bold}");
		sb.append("main div{margin:0;padding:0 0 0 3em}");
		sb.append("main a:hover{text-decoration:underline}");
		sb.append("main p{margin:0;padding:0 0 2em 0}");
		sb.append("main span{margin:0;padding:0}");
		// An h3 link is drawn as a small bordered box in black instead of a plain coloured link.
		sb.append("main h3 a{color:#000;padding:1px 5px;border:solid 1px #900}");
		sb.append("main ul{margin:0;padding:0 0 1em 1.3em;list-style-type:square}");
		sb.append("main li{margin:0;padding:0 0 0.2em 0}");
		sb.append("main dfn{font-style:normal;font-weight:normal;color:#666}");
		sb.append("main strong{font-style:normal;font-weight:bold;color:#5A7394}");
		sb.append("main iframe{margin:0;padding:0;border:1px solid #000}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}\n");

		return sb.toString();
	}

	/**
	 * Stylesheet for list pages. Top-level lists use square markers with more item spacing, and
	 * the test link class is underlined blue.
	 */
	public static String listStyle()
	{
		final StringBuilder sb=new StringBuilder(2500);
		appendBaseCss(sb,"1em");

		sb.append("main a:link{color:#900}");
		sb.append("main a:visited{color:#720}");
		sb.append("main a:hover{color:#000}");
		sb.append("main a:active{color:#900}\n");

		sb.append("header{margin:0;padding:0;background:#900}");
		sb.append("header h1,header h2{margin:0;color:#fff;vertical-align:middle}");
		sb.append("header h1{font-size:1em;float:right;padding:.9em}");
		sb.append("header h2{font-size:1.4em;padding:.5em}");
		sb.append("header h1 a:before{vertical-align:-5px}");
		sb.append("header h1 a:before{content:url(\"data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='white' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e\")\" \"}");
		sb.append("header h1 a:hover:before,header h1 a:focus:before{content:url(\"")
			.append("data:image/svg+xml,%3csvg xmlns='http://www.w3.org/2000/svg' width='22' height='22'%3e%3cpath fill='Gold' d='M0 0h12v10H8V4H6v6H4V4H2v6H0zM0 12h12v10H8v-6H6v6H4v-6H2v6H0zM16 0h6v22h-8v-2h6v-8h-6v-2h4V2h-2z'/%3e%3c/svg%3e")
			.append("\")\" \"}");
		sb.append("header a,header a:visited{color:#fff;text-decoration:none}");
		sb.append("header a:active,header a:hover,header a:focus{color:Gold}");

		sb.append("main{margin:0;padding:2em 2em 0 3em;background:#fff}");
		sb.append("main h3{margin:0;padding:0 0 0.5em 0;font-size:1.4em;font-weight:bold}");
		sb.append("main h4{margin:0;padding:0 0 0.5em 0;font-size:1.2em;font-weight:bold}");
		sb.append("main div{margin:0;padding:0 0 1em 30px}");
		sb.append("main a:hover{text-decoration:underline}");
		sb.append("main p{margin:0;padding:0 0 2em 0}");
		sb.append("main ul{margin:0;padding:.5em 0 1em 1.5em;list-style-type:square}");
		sb.append("main li{margin:0;padding:0 0 0.5em 0}");
		// A list nested in a list item switches to circle markers and a smaller indent.
		sb.append("main ul li ul{margin:0;padding:.2em 0 0 1.5em;list-style-type:circle}");
		sb.append("main dfn{font-style:normal;font-weight:normal;color:#666}");
		sb.append("main strong{font-style:normal;font-weight:bold;color:#5A7394}");
		// Unlike documentStyle, iframes here get a bottom margin so following content does not
		// touch the frame border.
		sb.append("main iframe{margin:0 0 2em 0;padding:0;border:1px solid #000}");
		sb.append("main a.test{text-decoration:underline;color:#00F}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}\n");

		return sb.toString();
	}

	/**
	 * Builds one of two stylesheets for file pages, chosen from the URL. Both share the base, #n,
	 * #s, #f, footer and main rules, and the branch adds either the browser row colours or the
	 * full directory and source listing rules.
	 */
	public static String fileStyle(final String url)
	{
		// The search for 'r' starts at index 2, so the first two characters are ignored. For
		// example, "/dir" has 'r' at index 3 and gives true, while "/files" gives false. A URL
		// shorter than three characters gives false, and a null URL throws NullPointerException.
		final boolean isBrowser=url.indexOf('r',2)!=-1;

		final StringBuilder sb=new StringBuilder(2500);
		appendBaseCss(sb,Integer.toString(config.fontSize)+"px");

		// Tables here would otherwise not take the body's pixel size in every browser, so their
		// font size is pinned to 1em of the parent.
		sb.append("table{font-size:1em}");
		sb.append("#n{color:#fff;background-color:#900}");
		sb.append("#n img{align:center}");
		sb.append("#n a:link,#n a:visited,#n a:active{color:#fff}");
		sb.append("#n a:hover{color:#fb0}");
		sb.append("#s{background-color:#e0e0e0}");

		// Options inside an element with id noActive get a grey background.
		sb.append("#noActive option{background-color:#efefef}");

		sb.append("#f{background-color:#ededed}");
		sb.append("b{font-weight:normal;color:#000}");

		sb.append("#f a:link,#f a:visited,#f a:active{color:#00f}");
		sb.append("#f a:hover{color:#000}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}\n");

		// Main gets fixed margins on all four sides instead of padding, with white background and
		// black text.
		sb.append("main{color:#000;background-color:#fff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}");
		sb.append("main tr:hover{background:#eee}");
		sb.append("main a   {color:#00f}");
		sb.append("main a:hover{color:#000}");
		sb.append("main th{font-weight:normal;text-align:left}");
		sb.append("main th img{margin:0 5px}");
		sb.append("main th a:link,main th a:visited{color:#5A7394}");
		sb.append("main th a:active,main th a:hover{color:#000}");


		// In the browser variant, rows with class g and G get two different background tints, and
		// elements with class sub are right aligned with black links.
		if (isBrowser) {
			sb.append("tr.g{background:#feffd2}");
			sb.append("tr.G{background:#ffebd7}");
			sb.append("main .sub{text-align:right}");
			sb.append("main .sub a{color:#000}");

			sb.append("main .dt b{font-weight:normal;color:#000}");
		}
		else {
			// The listing variant styles the form controls in #n, a #d area with blue links, and
			// the #dir, #line and #file tables used by headlineStyle as well.
			sb.append("#n select{border:0}");
			sb.append("#n input{border:1px}");
			sb.append("#d{background-color:#f8f8f8}");
			sb.append("#d a{text-decoration:none}");
			sb.append("#d a:link,#d a:visited,#d a:active{color:#00f}");
			sb.append("#d a:hover{color:#000}");

			sb.append("#dir{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("main tr{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("#dir td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("main th{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("#dir th a{vertical-align:middle;font-family:Roboto,Verdana,sans-serif}");
			sb.append("#dir th img{margin:0 5px}");
			sb.append("#dir td a{margin:0 5px 0 0}");

			// Placed after the padding rule for main th, this adds right alignment and monospace
			// in the same way as in headlineStyle.
			sb.append("main th {text-align:right;font-family:monospace}");

			sb.append("#line{margin:0 0 2em 0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("#line td{margin:0;padding:0 5px;vertical-align:middle;white-space:nowrap}");
			sb.append("#line td a{}");
			sb.append("#line td{}");

			sb.append("#file{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("#file td{margin:0;padding:0;vertical-align:middle;white-space:nowrap}");
			sb.append("#file th img{margin:0 5px 0 0}");
			sb.append("#file td a{margin:0 5px 0 0}");

			// Source text colours: paragraph i is orange, pre is green, and i is black monospace
			// with whitespace kept.
			sb.append("main p i{color:#f06000;font-style:normal;font-family:Roboto,Verdana,sans-serif}");
			sb.append("main pre{margin:0 0 .5em 0px;color:#008000;display:block;font-family:Roboto,Verdana,sans-serif}");
			sb.append("main i{color:#000;font-style:normal;white-space:pre;font-family:monospace}");
			sb.append("main s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none}");
			sb.append("main u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none}");
			sb.append("main s.s{text-decoration:line-through}");
			sb.append("main u.s{text-decoration:line-through}");
			sb.append("dfn{font-style:normal;font-size:smaller}");
		}

		return sb.toString();
	}

	/**
	 * Stylesheet for statistics pages. It does not call appendBaseCss; it writes its own reset
	 * with a fixed point font size, and only #word pre depends on the configured pixel size.
	 */
	public static String statisticsStyle()
	{
		final StringBuilder sb=new StringBuilder(4000);
		// Starting capacity 4000 is larger than the 2500 used by the other style builders.
		sb.append("html, body{margin:0;padding:0}");
		sb.append("body,span,p,a{font-family:arial,sans-serif;font-size:10pt}");
		sb.append("img{border:0}");

		sb.append("#headline{margin:0;padding:0;background-color:#ededed}");
		sb.append("#headline td{text-align:center;white-space:nowrap}");

		sb.append("#help a{font-size:8pt;white-space:nowrap;margin:0 20px}");

		sb.append("#searchPlugin{display:none}");

		sb.append("#deActive option{background-color:#efefef}");

		sb.append("#statusbar{background-color:#900}");
		sb.append("#statusbar td{white-space:nowrap;font-size:8pt;font-weight:bold;color:#fff}");
		sb.append("#statusbar a{color:#fff;font-size:10pt;font-weight:bold;text-decoration:none}");
		sb.append("#statusbar a:link,a.headWord:visited,a.headWord:active{color:#fff}");
		sb.append("#statusbar a:hover{color:#fc0}");
		sb.append("#statusbar a.no{text-decoration:line-through}");

		// The #statistic and #word blocks each get the same fixed margins used for main in
		// fileStyle.
		sb.append("#statistic{color:#000;background-color:#fff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}");
		sb.append("#statistic a{text-decoration:none}");
		sb.append("#statistic table thead th{background-color:#C0C0C0;text-align:center;font-weight:bold}");
		sb.append("#statistic table{text-align:right}");
		sb.append("#statistic table tr:hover{background-color:#C0C0C0}");
		sb.append("#statistic table th{text-align:left;font-weight:normal}");

		sb.append("#word{color:#000;background-color:#fff;margin-top:5px;margin-left:15px;margin-right:15px;margin-bottom:30px;}");
		sb.append("#word div{margin:0 0 10px 0}");
		sb.append("#word div.b{margin-left:20px}");
		sb.append("#word p{margin:0;font-size:9pt}");
		sb.append("#word p i{color:#f06000;font-style:normal}");
		// The configured integer is appended directly, so a fontSize of 12 gives "font-size:12px".
		sb.append("#word pre{margin:0;color:#008000;font-size:").append(config.fontSize).append("px;font-family:Roboto,Verdana,sans-serif}");
		sb.append("#word pre i{color:#36c;font-style:normal}");
		sb.append("#word pre a:link{font-size:8pt;color:#6f6f6f}");
		sb.append("#word pre a:visited{font-size:8pt}");
		sb.append("#word s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none}");
		sb.append("#word u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none}");
		sb.append("#word s.s{text-decoration:line-through}");
		sb.append("#word u.s{text-decoration:line-through}");

		sb.append("\nfooter{margin:2em 0 0 0;padding:0;white-space:nowrap}");
		sb.append("footer a{color:#900;text-decoration:none;font-size:.8em}");
		sb.append("footer a:visited{color:#720}");
		sb.append("footer a:hover{color:#000}");
		sb.append("footer a.b{margin:0 0 1em 10px;display:block}");
		sb.append("footer a.c{margin:0 0 2px 10px;float:left;display:block}");
		sb.append("footer a.m{margin:0 10px 2px 0;float:right}");

		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities so the text can go into element
	 * content or into single- or double-quoted attributes. For example, `a<b & "c"` becomes
	 * `a&lt;b &amp; &quot;c&quot;`. Text already escaped is escaped again, so "&amp;" becomes
	 * "&amp;amp;".
	 */
	static String escapeHtml(final String text)
	{
		// A null input gives null back, and an empty string gives an empty string.
		if (text==null) return null;
		// The extra 16 chars leave room for a few entities before the builder has to grow.
		final StringBuilder sb=new StringBuilder(text.length()+16);
		for (int i=0;i<text.length();i++) {
			final char c=text.charAt(i);
			// Each character is handled once, so the ampersands inside the inserted entities are
			// never replaced again in the same call.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the request rows into a table the caller has already opened. The first row links to
	 * the directory command, the optional history row needs historyOnline, and the optional
	 * documentation row needs a non-null mp_path.
	 */
	private static void appendRequestRow(final StringBuilder sb, final ContentProcessor request, final String[] mp_path, final String[] mp_par)
	{
		// Each branch below leaves its anchor open, and the shared closing tags after the branches
		// end it.
		sb.append("<tr><th>");

		final String name=request.file;
		// If either the file or the file name is null or only whitespace, only the plain link to
		// the directory command is written.
		if (name==null||name.trim().isEmpty()
			||request.fileName==null||request.fileName.trim().isEmpty()) {
			sb.append(Messages.getString(400)).append(":</th><td colspan=2><a href='").append(config.lsComandDir).append("' target='_top'>").append(Messages.getString(399));
		}
		else {
			// path before the encoded '?'
			final String encodedPath=request.fileName;
			// indexOf is case-sensitive, so only the lowercase encoded question mark splits the
			// name. A name that uses "%3F", or has no encoded mark at all, falls back to the plain
			// directory link.
			final int i=encodedPath.indexOf("%3f");
			if (i==-1) {
				sb.append(Messages.getString(400)).append(":</th><td colspan=2><a href='").append(config.lsComandDir).append("' target='_top'>").append(Messages.getString(399));
			}
			else {
				// Only the part before the encoded mark is kept and escaped. For example,
				// "docs%3fterm" gives "docs", which is used both as link text and in the query
				// after the directory command.
				final String fileName=escapeHtml(encodedPath.substring(0,i));
				// This branch writes two cells: a link to the directory command, and a second link
				// whose query is the file name followed by "*".
				sb.append(Messages.getString(398)).append(":</th><td nowrap><a href='").append(config.lsComandDir).append("' target='_top'>").append(Messages.getString(397)).append("</a></td><td nowrap colspan=2><a href='")
					.append(config.lsComandDir).append('?').append(fileName).append("*' target='_top'>").append(Messages.getString(396)).append(": ").append(fileName);
			}
		}

		// Closes the anchor and cell opened by whichever branch ran above.
		sb.append("</a></td></tr>");

		// The history row has links that use script URLs to reload the page or go back one step in
		// browser history.
		if (config.historyOnline) {
			sb.append("<tr><th>").append(Messages.getString(394)).append(": </th><td><a href='javascript:location.reload()'>").append(Messages.getString(393)).append("</a></td>")
				.append("<td><a href='javascript:history.back()'>").append(Messages.getString(392)).append("</a></td></tr>");
		}

		// notFoundPage passes null here, so only errorPage and resourcePage get the documentation
		// link row.
		if (mp_path!=null) {
			sb.append("<tr><th>").append(Messages.getString(419)).append(":</th><td colspan=2><a href='");
			config.appendDocumentationUrl(sb,mp_path,mp_par);
			sb.append("' target='_top'>").append(Messages.getString(418)).append("</a></td></tr>");
		}
	}

	/**
	 * Starts a full page and returns the builder while it is inside the open main element. The
	 * caller must append the body, close main, and call appendFooter. The title doubles as the
	 * header text, and linkText becomes the prefix for the stylesheet, favicon and header link.
	 */
	public static StringBuilder page(final String title, final String style, final String[] mp_path, final String[] mp_par, final String linkText)
	{
		final StringBuilder sb=new StringBuilder(1000);
		// Doctype, UTF-8 charset and viewport meta are written before the title so that appendHead
		// can continue the head directly.
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		// The headline argument is the title again, so the header shows the same words as the
		// browser tab, wrapped in a documentation link.
		appendPageHead(sb,title,style,mp_path,mp_par,title,linkText);
		return sb;
	}

	/**
	 * Wraps the headline in a link to the documentation page chosen by mp_path and mp_par, then
	 * writes the head with stylesheet '4'.
	 */
	private static void appendPageHead(final StringBuilder sb, final String title, final String style, final String[] mp_path, final String[] mp_par, final String headline, final String imgUrl)
	{
		final StringBuilder buffer=new StringBuilder(200);
		buffer.append("<a href='");
		// A separate small builder is used because appendHead takes the finished headline HTML as
		// a string.
		config.appendDocumentationUrl(buffer,mp_path,mp_par);
		buffer.append("' target='_top'>").append(headline).append("</a>");
		appendHead(sb,title,'4',style,buffer.toString(),imgUrl);
	}

	/**
	 * Writes title, stylesheet and favicon links, the optional inline style, the closing head, and
	 * the header. It leaves a main element open, so body content follows and the caller must close
	 * main.
	 */
	public static void appendHead(final StringBuilder sb, final String title, final char css, final String style, final String headline, final String imgUrl)
	{
		// Title and headline are inserted as given; callers pass the headline as ready-made HTML,
		// such as the anchor built in appendPageHead.
		sb.append("<title>").append(title).append("</title>\n");
		// The stylesheet name is imgUrl plus the single char plus ".css". For example, "/" and '4'
		// give "/4.css", and the favicon becomes "/favicon.png".
		sb.append("<link rel='stylesheet' type='text/css' href='").append(imgUrl).append(css)
			.append(".css'><link rel='shortcut icon' href='").append(imgUrl).append("favicon.png'>");
		// The style string is inserted unchanged, so callers pass either a complete style element
		// or null for none.
		if (style!=null) sb.append(style);
		sb.append("</head><body>\n");
		// The fixed h1 link points at imgUrl, the same prefix used for the stylesheet.
		sb.append("<header><h1><a href='").append(imgUrl).append("' target='_top'>WebAssistant</a></h1>\n<h2>").append(headline).append("</h2></header><main>\n");
	}

	/**
	 * Builds the not-found page. It writes the resource section, then, when the request has a
	 * location, breaks that location into host, directory links, file and encoded query parts. It
	 * adds a version-dependent message and a table of history and request links, and ends with the
	 * footer.
	 */
	public static String notFoundPage(final String imgUrl, final ContentProcessor request, final boolean version, final boolean isOnline)
	{
		// HTTPS requests get a fixed absolute base, others the configured local base, and this
		// base prefixes the stylesheet and favicon links and the footer image.
		final String baseUrl=baseUrl(request.isHttps());

		// The title is "404 " followed by the imgUrl argument, and the main-menu help page is the
		// headline link target.
		final StringBuilder sb=page("404 "+imgUrl,null,HelpTopics.mainMenuHelp,null,baseUrl);

		// The resource section leaves its div and list open, so the location block below can add
		// another list item to the same list.
		appendResourceSection(sb,request.url);

		// Without a location the page skips straight to the message paragraph.
		final String location=request.location;
		if (location!=null) {
			final Url requestUrl=request.url;
			// The host cell links to the directory command on the request's authority.
			sb.append("<li>File<table><tr><th>").append(Messages.getString(414)).append("</th><td><a href='");
			requestUrl.appendAuthority(sb);
			sb.append('/').append(config.lsComandDir).append("'>");

			// split into host, path and the encoded query parts
			final int hostEnd=location.indexOf('/',location.indexOf('/')+1);
			final String host=location.substring(0,hostEnd);
			final String pathWithSuffix=location.substring(hostEnd);

			final String path;
			final String searchTerm;
			final String fileTerm;
			// i0 is the first encoded '?' and i1 the first encoded '?' followed by an underscore.
			// Any i1 match is also an i0 match, so i0 is never greater than i1.
			int i0=pathWithSuffix.indexOf("%3f");
			final int i1=pathWithSuffix.indexOf("%3f_");
			if (i0==-1&&i1==-1) {
				path=pathWithSuffix;
				searchTerm=null;
				fileTerm=null;
			}
			else {
				// "%3f_" is found by the search for "%3f" too
				if (i0==i1) i0=-1;
				// Only a plain encoded '?' is present. For example, "/d/f%3fq" gives path "/d/f"
				// and search term "%3fq".
				if (i0!=-1&&i1==-1) {
					path=pathWithSuffix.substring(0,i0);
					searchTerm=pathWithSuffix.substring(i0);
					fileTerm=null;
				}
				else if (i0==-1&&i1!=-1) {
					path=pathWithSuffix.substring(0,i1);
					searchTerm=null;
					fileTerm=pathWithSuffix.substring(i1);
				}
				else if (i0<i1) {
					// Both kinds are present with the plain one first. For example,
					// "/d/f%3fq%3f_x" gives path "/d/f", search term "%3fq" and file term "%3f_x".
					path=pathWithSuffix.substring(0,i0);
					searchTerm=pathWithSuffix.substring(i0,i1);
					fileTerm=pathWithSuffix.substring(i1);
				}
				else {
					path=pathWithSuffix.substring(0,i1);
					fileTerm=pathWithSuffix.substring(i1,i0);
					searchTerm=pathWithSuffix.substring(i0);
				}
			}

			final String directory;
			final String file;
			// The last slash splits directory from file. "/f" gives directory "/" and file "f",
			// "/d/" gives directory "/d/" and no file, and "/d/f" gives "/d/" and "f". A bare "/"
			// takes the first branch and gives an empty file name, not null.
			final int i=path.lastIndexOf('/');
			if (i==0) {
				directory="/";
				file=path.substring(i+1);
			}
			else if (i==path.length()-1) {
				directory=path;
				file=null;
			}
			else {
				directory=path.substring(0,i+1);
				file=path.substring(i+1);
			}

			// Host and every path-derived piece are escaped before output, because they come from
			// the request.
			sb.append(escapeHtml(host)).append("</a></td></tr><tr><th>").append(Messages.getString(413)).append("</th><td>/");

			// Builds the breadcrumb. The buffer grows one segment at a time, so "/a/b/" yields
			// links to "/a/" and "/a/b/", each followed by the directory command. StringTokenizer
			// skips empty tokens, so doubled slashes add no empty link.
			final StringBuilder buffer=new StringBuilder("/");
			final StringTokenizer tokenizer=new StringTokenizer(directory,"/");
			while (tokenizer.hasMoreTokens()) {
				final String token=tokenizer.nextToken();
				buffer.append(token).append('/');
				sb.append("<a href='").append(escapeHtml(buffer.toString())).append(config.lsComandDir).append("'>").append(escapeHtml(token)).append("</a>/");
			}

			sb.append("</td></tr>");
			// Each of the three rows appears only when its part was found above.
			if (file!=null) sb.append("<tr><th>").append(Messages.getString(412)).append("</th><td>").append(escapeHtml(file)).append("</td></tr>");
			if (searchTerm!=null) sb.append("<tr><th>").append(Messages.getString(411)).append("</th><td>").append(escapeHtml(searchTerm)).append("</td></tr>");
			if (fileTerm!=null) sb.append("<tr><th>").append(Messages.getString(410)).append("</th><td>").append(escapeHtml(fileTerm)).append("</td></tr>");
			sb.append("</table></li></ul>");
		}

		// Closes the resource div and starts the message paragraph.
		sb.append("</div><br><p>");

		final String message;
		// When version is true a fixed message is shown. Otherwise a message is formatted with a
		// link to the professional documentation path.
		if (version) message=Messages.getString(408);
		else {
			final StringBuilder documentationUrl=new StringBuilder(100);
			config.appendUrlPath(documentationUrl,"/documentation/professional/");
			message=Messages.format(409,new Object[]{documentationUrl.toString()});
		}
		sb.append(message).append("</p>");


		// Second section: a table with history links, the request rows, and, when version is
		// false, an online retry link.
		sb.append("<br><h3>").append(Messages.getString(407)).append("</h3><div>");

		final Url url=request.url;

		sb.append("<table><tr><th>").append(Messages.getString(406)).append(":</th><td><a href='");
		config.appendUrlPath(sb,"/history/offline");
		sb.append("' target='_top'>").append(Messages.getString(401)).append("</a></td>");
		// When online, a request without POST data gets a link that looks the URL up in the
		// offline history. A request with POST data gets a message pointing to the URL history
		// help instead, since only the URL would be passed on.
		if (isOnline) {
			if (url.postData==null) {
				sb.append("<td><a href='");
				config.appendUrlPath(sb,"/history/offline?url=");
				// Apostrophes in the URL are percent-encoded so they cannot end the single-quoted
				// href early.
				sb.append(TextUtils.replaceChar(url.spec,'\'',"%27")).append("'>").append(Messages.getString(405)).append("</a></td>");
			}
			else sb.append("<td>").append(Messages.format(403,new Object[]{config.documentationUrl(HelpTopics.optionHelp,HelpTopics.urlHistoryHelp)})).append("</td>");
		}
		sb.append("</tr>");
		// Null help topics suppress the documentation row in appendRequestRow.
		appendRequestRow(sb,request,null,null);
		if (!version) {
			sb.append("<tr><th>").append(Messages.getString(391)).append(":</th><td colspan='2'><a href='");
			// The ampersand is written as "&amp;" because it sits inside an HTML attribute.
			config.appendUrlPath(sb,"?isOnline=yes&amp;url=");
			sb.append(escapeHtml(String.valueOf(request.url))).append("'>").append(Messages.getString(390)).append("</a></td></tr>");
		}
		sb.append("</table></div></main>");

		// Passing "/" as salutation makes the footer include the home link.
		appendFooter(sb,baseUrl,"/");
		return sb.toString();
	}

	/**
	 * Opens a "Resource" section with a div and a list. Its one list item holds a table of the
	 * URL's authority, directory breadcrumb, file, query and file term; the item is closed here,
	 * but the list and div are left for the caller.
	 */
	private static void appendResourceSection(final StringBuilder sb, final Url url)
	{
		// The authority is written once into a buffer and used both as the href and as the link
		// text.
		final StringBuilder buffer=new StringBuilder(50);
		url.appendAuthority(buffer);

		sb.append("<h3>Resource</h3><div><ul><li>URL<table><tr><th>")
			.append(Messages.getString(414)).append("</th><td><a href='").append(buffer).append("'>").append(buffer).append("</a></td></tr><tr><th>")
			.append(Messages.getString(413)).append("</th><td>/");

		// Same cumulative breadcrumb as in notFoundPage, but each link points at the directory
		// itself with no command appended.
		final StringBuilder sb2=new StringBuilder("/");
		final StringTokenizer tokenizer=new StringTokenizer(url.getDirectory(),"/");
		while (tokenizer.hasMoreTokens()) {
			final String part=tokenizer.nextToken();
			sb2.append(part).append('/');
			sb.append("<a href='").append(escapeHtml(sb2.toString())).append("'>").append(escapeHtml(part)).append("</a>/");
		}

		sb.append("</td></tr>");


		// The renderer is built from the rule list of the current site and is used for the file,
		// query and file-term rows below.
		final UrlRenderer renderer=new UrlRenderer(config.currentSite.ruleListArray,true);

		final String file=url.getFile();
		// The file name is escaped for the href, while the link text is written by the renderer
		// from the URL's segments.
		if (file!=null) {
			sb.append("<tr><th>").append(Messages.getString(412)).append("</th><td><a href='./").append(escapeHtml(file)).append("'>");
			renderer.appendSegments(url,sb);
			sb.append("</a></td></tr>");
		}

		// The query row appears only when the URL has a query.
		if (url.query!=null) {
			sb.append("<tr><th>").append(Messages.getString(411)).append("</th><td>");
			renderer.appendQueryParams(url,sb);
			sb.append("</td></tr>");
		}

		// The file-term row appears only when readQuery returns non-null.
		final String fileTerm=renderer.readQuery(url);
		if (fileTerm!=null) sb.append("<tr><th>").append(Messages.getString(410)).append("</th><td>").append(fileTerm).append("</td></tr>");
		sb.append("</table><br></li>");
	}

	/**
	 * Builds the page shown when the path is not available offline. It shows the escaped path and
	 * a link to the offline history, then closes main and adds the footer with the home link.
	 */
	public static String offlinePage(final String path)
	{
		// page
		final StringBuilder sb=new StringBuilder(1000);
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		final String headline=Messages.getString(389);
		// The same message serves as title and as headline, linked to the URL history help page;
		// "/" is the stylesheet and favicon prefix.
		appendPageHead(sb,headline,null,HelpTopics.optionHelp,HelpTopics.urlHistoryHelp,headline,"/");

		// path
		sb.append(Messages.getString(388)).append("<br>").append(escapeHtml(path)).append("<br><br><br>")
			.append(headline).append(": <a href='/history/offline' target='_top'>").append(Messages.getString(401)).append("</a><br>");

		// appendHead left main open, so it is closed here before the footer.
		sb.append("</main>");

		appendFooter(sb,"/","/");
		return sb.toString();
	}

	/**
	 * Chooses the prefix for stylesheet, favicon and footer image: a fixed absolute site address
	 * when the flag is true, or the configured base URL with "/" otherwise.
	 */
	private static String baseUrl(final boolean isRemote)
	{
		return isRemote?"https://vendor-site.example/":config.baseUrlWith("/").toString();
	}

	/**
	 * Builds an error page: resource section, the message, then the request rows including a
	 * documentation link to the HTTPS help.
	 */
	public static String errorPage(final ContentProcessor request, final String message)
	{
		final String baseUrl=baseUrl(request.isHttps());

		final StringBuilder sb=page(Messages.getString(1044),null,HelpTopics.surfSetHelp,HelpTopics.httpsTopicHelp,baseUrl);
		appendResourceSection(sb,request.url);
		// Closes the list and div opened by appendResourceSection, because this page adds no list
		// item of its own.
		sb.append("</ul></div>");

		// The message text is inserted as given, without escaping.
		sb.append(Messages.getString(1043)).append("<br>").append(Messages.getString(1042)).append(": ").append(message).append(" <br><br>");

		sb.append("<table>");
		// Passing help topics here makes appendRequestRow add the documentation row.
		appendRequestRow(sb,request,HelpTopics.surfSetHelp,HelpTopics.httpsTopicHelp);
		sb.append("</table></div></main>");

		appendFooter(sb,baseUrl,"/");
		return sb.toString();
	}

	/**
	 * Builds a page for an unsupported protocol. A single formatted message gets the scheme label,
	 * the protocol name and the proxy help URL.
	 */
	public static String protocolPage(final ContentProcessor request, final String protocol)
	{
		final String baseUrl=baseUrl(request.isHttps());

		final StringBuilder sb=page(Messages.getString(85),null,HelpTopics.surfSetHelp,HelpTopics.proxyHelp,baseUrl);
		// The scheme label is chosen from request.isHttps, the same test used for the base URL
		// above.
		sb.append(Messages.format(84,new Object[]{request.isHttps()?"HTTPS":"HTTP",protocol,config.documentationUrl(HelpTopics.surfSetHelp,HelpTopics.proxyHelp)}));
		sb.append("</main>");

		appendFooter(sb,baseUrl,"/");
		return sb.toString();
	}

	/**
	 * Builds a report page that embeds the request as written by request.appendTo.
	 */
	public static String reportPage(final HttpRequest request)
	{
		// The base URL is chosen by whether the request URL uses the HTTPS scheme, rather than by
		// an isHttps flag.
		final String baseUrl=baseUrl(request.url.isScheme(Protocol.HTTPS));

		final StringBuilder sb=page(Messages.getString(420),null,HelpTopics.mainMenuHelp,null,baseUrl);
		sb.append("<h3>").append(Messages.getString(1065)).append("</h3>");
		sb.append(Messages.getString(1064)).append("<br><br>");

		request.appendTo(sb);

		sb.append("<br></main>");

		appendFooter(sb,baseUrl,"/");
		return sb.toString();
	}

	/**
	 * Builds a small standalone page without stylesheet, header or footer helpers. It shows the
	 * base URL, the access help link, a contact mailto link and the version link.
	 */
	public static String aboutPage(final String baseUrl)
	{
		final String configPath=config.localDocumentationUrl(HelpTopics.optionHelp,HelpTopics.accessHelp);
		final String email=config.getContactAddress();

		// Unlike the other pages, this one closes body and html itself, because appendFooter is
		// not called.
		final StringBuilder sb=new StringBuilder(1000);
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		sb.append("<title>").append(Messages.getString(429)).append("</title>");
		sb.append("</head><body><h1>").append(Messages.getString(429)).append("</h1><p>")
			.append(Messages.getString(428)).append("</p><i>").append(baseUrl).append("</i><br><br>")
			.append(Messages.getString(419)).append(": <a href='").append(configPath).append("' target='_blank'>").append(configPath).append("</a>");
		sb.append("<br><br><h3>").append(Messages.getString(427)).append("</h3>");
		sb.append("<p>").append(Messages.getString(426)).append("</p>");
		// The text of message 1047 is appended right after the address inside the mailto href,
		// while the link text is the bare address.
		sb.append("<br><br><a href='mailto:").append(email).append(Messages.getString(1047)).append("'>").append(email).append("</a><br><br>");
		sb.append("<a href='").append(config.getSiteRoot()).append("' target='_blank'>")
			.append("&copy;Example Vendor, ");
		config.appendVersion(sb);
		sb.append("</a>");

		sb.append("</body></html>");

		return sb.toString();
	}

	/**
	 * Builds the page for a request matched by a filter rule. The resource section is followed by
	 * a list item describing the matching pattern, then the request rows with a filter help link.
	 */
	public static String resourcePage(final ContentProcessor request, final boolean isRemote)
	{
		final String baseUrl=baseUrl(isRemote);

		final StringBuilder sb=page(Messages.getString(850),null,HelpTopics.surfSetHelp,HelpTopics.filterHelp,baseUrl);

		appendResourceSection(sb,request.url);

		// request.rule is used without a null check, so this page expects a request that carries a
		// matching rule.
		final ClassNamePattern pattern=request.rule;

		// The pattern writes its own qualified name, path and member into the three cells; the
		// labels reuse the host, path and file message keys.
		sb.append("<li>").append(Messages.getString(417))
			.append("<table><tr><th>").append(Messages.getString(414)).append("</th><td>");
		pattern.appendQualifiedName(sb);
		sb.append("</td></tr><tr><th>").append(Messages.getString(413)).append("</th><td>");
		pattern.appendPath(sb);
		sb.append("</td></tr><tr><th>").append(Messages.getString(412)).append("</th><td>");
		pattern.appendMember(sb);
		sb.append("</td></tr></table></li></ul>");
		sb.append("</div>");

		sb.append("<br><table>");
		// Passing the filter help topics adds the documentation row.
		appendRequestRow(sb,request,HelpTopics.surfSetHelp,HelpTopics.filterHelp);
		sb.append("</table></main>");

		appendFooter(sb,baseUrl,"/");

		return sb.toString();
	}

	/**
	 * Starts the validator page and returns the builder open inside main, after the URL form. The
	 * caller appends the results and must close main and the document.
	 */
	public static StringBuilder validatorFormHead(final String charset, final String path, final String url)
	{
		final StringBuilder sb=new StringBuilder(10000);

		sb.append("<!doctype html>\n<html><head>");

		// This charset meta uses the caller's charset, not the fixed UTF-8 used on the other
		// pages. The form still sends UTF-8 through accept-charset.
		sb.append("<meta http-equiv='content-type' content='text/html;charset=").append(charset).append("'>");
		final String headline=Messages.getString(425);
		// Headline and title are the same message; the headline is not wrapped in a link here.
		appendHead(sb,headline,'4',null,headline,"/");

		// path is appended unescaped and may carry markup; url is escaped because it goes into a
		// single-quoted value attribute.
		sb.append(path).append("<br> <br>");
		sb.append("<form action='/htmlValidator.html' method='get' accept-charset='UTF-8'> URL: <input type='text' name='url' size='50' value='");
		sb.append(escapeHtml(url)).append("'> <input type='submit' value='OK'></form>");

		return sb;
	}

	/**
	 * Builds the version page with stylesheet '8', a navigation link to the local sitemap help as
	 * headline, and several message fragments in a fixed order.
	 */
	public static String versionPage()
	{
		final String imgUrl="/";

		final StringBuilder navigation=new StringBuilder(100);
		navigation.append("<a href='");
		config.appendDocumentationUrl(navigation,HelpTopics.localSitemapHelp,null);
		navigation.append("'>").append(Messages.getString(54)).append("</a>");
		final String headline="MM3-WebAssistant Professional 2024";

		// The char selects the stylesheet file, so this page loads "/8.css".
		final char css='8';
		final String style=null;

		final StringBuilder sb=new StringBuilder(1000);
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		appendHead(sb,headline,css,style,navigation.toString(),imgUrl);
		sb.append('\n');

		// The argument for message 49 is an "update off" link only when the current site has
		// pending directories, and an empty string otherwise.
		sb.append(Messages.getString(53)).append(Messages.getString(52)).append(Messages.format(51,new Object[]{config.documentationUrl(HelpTopics.navigationHelp,null),config.productVersion}))
			.append(Messages.getString(50)).append(Messages.format(49,new Object[]{config.currentSite.pendingDirectories==null?"":"<a href='/update/?update=off'>"+Messages.getString(145)+"</a><br>"}))
			.append(Messages.getString(48)).append(Messages.getString(47));

		sb.append("</main>\n");

		// A null salutation leaves the footer without its home link.
		final String salutation=null;
		appendFooter(sb,imgUrl,salutation);
		return sb.toString();
	}

	/**
	 * Wraps rows the caller has already built into a page with stylesheet '8'. The caller's
	 * builder content goes between the table tags, so it should hold table rows.
	 */
	public static String tablePage(final StringBuilder sb)
	{
		final String imgUrl="/";

		final String navigation="<a href='/'>"+Messages.getString(54)+"</a>";
		final String headline="MM3-WebAssistant Professional 2024";

		final char css='8';
		final String style=null;

		final StringBuilder sb2=new StringBuilder(1000);
		sb2.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		appendHead(sb2,headline,css,style,navigation,imgUrl);

		// main is closed right after the table, because the page has no other body content.
		sb2.append("<table>").append(sb).append("</table></main>\n");

		// A non-null salutation adds the home link to the footer.
		final String salutation="/";
		appendFooter(sb2,imgUrl,salutation);

		return sb2.toString();
	}

	/**
	 * Returns the current local time formatted as year-month-day_hour.minute.second, followed by
	 * an "ip" parameter when the host and port differ from a fixed default.
	 */
	public static String timestampParam()
	{
		// StringBuffer is needed because SimpleDateFormat.format with a FieldPosition only writes
		// into a StringBuffer.
		final StringBuffer buffer=new StringBuffer(56);

		// A new SimpleDateFormat is created on each call, because instances of that class hold
		// state and are not safe to share across threads.
		final Date d=new Date();
		(new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss")).format(d,buffer,new FieldPosition(0));

		// The comparison is done on the literal, so a null from getHostPort still reaches the
		// append branch.
		final String localhost=config.getHostPort();
		// The separator is written as "&amp;" because the result goes into HTML hrefs through
		// message 22.
		if (!"127.0.0.1:8080".equals(localhost)) buffer.append("&amp;ip=").append(localhost);

		return buffer.toString();
	}

	/**
	 * Builds the HTTP proxy setup instructions for the browser chosen by mode. Each case
	 * concatenates message fragments with the documentation URL, a check page name and the
	 * timestamp parameter. Modes outside 1 to 16 produce an empty body between the header and the
	 * footer.
	 */
	public static String browserPage(final int mode, final boolean isOnline)
	{
		final String remote="HTTP";
		final String protocol=remote.toLowerCase();
		final String imgUrl="/";

		// The navigation headline links to "./" with message 39 formatted for "HTTP".
		final String navigation="<a href='./'>"+Messages.format(39,new Object[]{remote})+"</a>";

		final String headline="MM3-WebAssistant Professional 2024";


		final char css='9';
		final String style=null;

		final StringBuilder sb=new StringBuilder(1000);
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		appendHead(sb,headline,css,style,navigation,imgUrl);

		// Computed once before the switch, so every mode uses the same timestamp and ip suffix.
		final String hrefTimestamp=timestampParam();

		// Plain cases use messages 26 and 21. The online cases 7, 12 and 16 use 23 and 20. The
		// offline dial-up cases 8, 11 and 15 start with message 24 formatted with the setting URL
		// and end with message 14 given an "…Online" name.
		switch (mode) {
			case 1: {
				// Mode 1 shows a note that includes the host and port only when not online; online
				// gets an empty string.
				sb.append(Messages.format(38,new Object[]{isOnline?"":Messages.format(37,new Object[]{config.getHostPort()})}))
					.append(Messages.getString(35));
				break;
			}
			case 2: {
				// Browser ohne SSL

				final String browser="Browser";

				// The documentation topic is given as a pair of names, each built from the browser
				// name plus a fixed suffix.
				String setting=config.documentationUrl(new String[]{browser+"ProxyConfiguration",browser+"ProxyKonfiguration"},null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkBrowser",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{browser}));

				break;
			}
			case 3: {
				// Firefox nur ohne SSL !

				final String browser="Firefox";

				String setting=config.documentationUrl(new String[]{browser+"ProxyConfiguration",browser+"ProxyKonfiguration"},null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkBrowser",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{"Browser"}));

				break;
			}
			case 4: {
				// Opera Classic ohne SSL !

				final String browser="OperaClassic";

				final String setting=config.documentationUrl(new String[]{browser+"ProxyConfiguration",browser+"ProxyKonfiguration"},null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkBrowser",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{"Browser"}));
				break;
			}
			case 5: {
				// Chrome, Edge, Opera, ohne SSL
				final String browser="ChromeEdgeOpera";

				final String setting=config.documentationUrl(HelpTopics.chromeEdgeOperaLanProxyHelp,null);
				// The check name passed to message 22 differs per browser family, so the generated
				// link tests the right setup.
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkChromeEdgeOperaLan",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{browser}));

				break;
			}
			case 6: {
				// Chrome, Edge, Opera, ohne SSL
				final String browser="ChromeEdgeOpera";

				final String setting=config.documentationUrl(HelpTopics.chromeEdgeOperaLanProxyHelp,null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkChromeEdgeOperaLan",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{browser}));

				break;
			}
			case 7: {
				// Chrome, Edge, Opera, ohne SSL, Online
				final String browser="ChromeEdgeOpera";

				final String setting=config.documentationUrl(HelpTopics.chromeEdgeOperaDialUpProxyHelp,HelpTopics.onlineHelp);
				// The online variant adds the online help topic as the second documentation
				// argument.
				sb.append(Messages.getString(23)).append(Messages.format(22,new Object[]{protocol,"checkChromeEdgeOperaDialUpOnline",hrefTimestamp}))
					.append(Messages.format(20,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{browser}));

				break;
			}
			case 8: {
				// Chrome, Edge, Opera ohne SSL, Offline

				final String dialUp="ChromeEdgeOperaDialUp";

				final String setting=config.documentationUrl(HelpTopics.chromeEdgeOperaDialUpProxyHelp,null);
				// Message 24 takes the setting URL here, which replaces the fixed intro message
				// 26.
				sb.append(Messages.format(24,new Object[]{setting})).append(Messages.format(22,new Object[]{protocol,"checkChromeEdgeOperaDialUpOffline",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(14,new Object[]{dialUp+"Online"}));
				break;
			}
			case 9: {
				// Explorer ohne SSL

				final String browser="InternetExplorerWindows";

				final String setting=config.documentationUrl(HelpTopics.internetExplorerWindowsLanProxyHelp,null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkInternetExplorerWindowsLan",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{browser}));

				break;
			}
			case 10: {
				// Explorer ohne SSL

				final String explorer="InternetExplorerWindows";

				final String setting=config.documentationUrl(HelpTopics.internetExplorerWindowsLanProxyHelp,null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkInternetExplorerWindowsLan",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{explorer}));

				break;
			}
			case 11: {
				// Explorer Windows ohne SSL, Offline

				final String explorer="InternetExplorerWindowsDialUp";

				final String setting=config.documentationUrl(HelpTopics.internetExplorerWindowsDialUpProxyHelp,null);
				sb.append(Messages.format(24,new Object[]{setting})).append(Messages.format(22,new Object[]{protocol,"checkInternetExplorerWindowsDialUpOffline",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(14,new Object[]{explorer+"Online"}));
				break;
			}
			case 12: {
				// Explorer Windows ohne SSL, Online

				final String explorer="InternetExplorerWindows";

				final String setting=config.documentationUrl(HelpTopics.internetExplorerWindowsDialUpProxyHelp,HelpTopics.onlineHelp);
				sb.append(Messages.getString(23)).append(Messages.format(22,new Object[]{protocol,"checkInternetExplorerWindowsDialUpOnline",hrefTimestamp}))
					.append(Messages.format(20,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{explorer}));
				break;
			}
			case 13: {
				// safari ohne ssl
				final String browser="Safari";

				final String setting=config.documentationUrl(HelpTopics.safariLanProxyHelp,null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkSafariLan",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{browser}));

				break;
			}
			case 14: {
				// safari ohne ssl
				final String safari="Safari";

				String setting=config.documentationUrl(HelpTopics.safariLanProxyHelp,null);
				sb.append(Messages.getString(26)).append(Messages.format(22,new Object[]{protocol,"checkSafariLan",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{safari}));

				break;
			}
			case 15: {
				// Safari ohne SSL, Offline

				final String safari="SafariDialUp";

				String setting=config.documentationUrl(HelpTopics.safariDialUpProxyHelp,null);
				sb.append(Messages.format(24,new Object[]{setting})).append(Messages.format(22,new Object[]{protocol,"checkSafariDialUpOffline",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(14,new Object[]{safari+"Online"}));

				break;
			}
			case 16: {
				// Safari ohne SSL, Online

				final String safari="Safari";

				String setting=config.documentationUrl(HelpTopics.safariDialUpProxyHelp,HelpTopics.onlineHelp);
				sb.append(Messages.getString(23)).append(Messages.format(22,new Object[]{protocol,"checkSafariDialUpOnline",hrefTimestamp}))
					.append(Messages.format(20,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting})).append(Messages.getString(17))
					.append(Messages.format(16,new Object[]{safari}));

				break;
			}
		}

		// Every mode, and an unmatched one, ends here, so the page is always closed with the
		// footer.
		sb.append("</main>\n");

		final String salutation="/";
		appendFooter(sb,imgUrl,salutation);

		return sb.toString();
	}

	/**
	 * Builds the HTTPS proxy and certificate setup instructions. Only modes 1, 2, 3, 4, 5, 9 and
	 * 13 add content; any other mode leaves the body empty.
	 */
	public static String secureBrowserPage(final int mode)
	{
		final String remote="HTTPS";
		final String protocol=remote.toLowerCase();
		final String baseUrl="/";

		// Message 39 is formatted for "HTTPS" here, so the headline differs from browserPage's.
		final String navigation="<a href='./'>"+Messages.format(39,new Object[]{remote})+"</a>";

		final String headline="MM3-WebAssistant Professional 2024";


		final char css='9';
		final String style=null;

		final StringBuilder sb=new StringBuilder(1000);
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");
		appendHead(sb,headline,css,style,navigation,baseUrl);

		final String hrefTimestamp=timestampParam();

		// Unlike browserPage, each case also looks up a certificate help URL and passes it to
		// messages 25 and 18, and the closing part is message 15 instead of a formatted name.
		switch (mode) {
			case 1: {
				// Mode 1 uses two fixed messages and neither looks at online status.
				sb.append(Messages.getString(36)).append(Messages.getString(34));

				break;
			}

			case 2: {
				// Browser mit SSL

				final String browser="Browser";

				final String setting=config.documentationUrl(new String[]{browser+"ProxyConfiguration",browser+"ProxyKonfiguration"},null);
				final String certificate=config.documentationUrl(HelpTopics.protocolHttpsHelp,null);
				// The certificate URL is used twice: once in the intro from message 25 and once in
				// the step from message 18.
				sb.append(Messages.format(25,new Object[]{certificate})).append(Messages.format(22,new Object[]{protocol,"checkBrowser",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting}))
					.append(Messages.format(18,new Object[]{certificate})).append(Messages.getString(17))
					.append(Messages.getString(15));

				break;
			}
			case 3: {
				// Firefox nur mit SSL !

				final String browser="Firefox";

				final String setting=config.documentationUrl(new String[]{browser+"ProxyConfiguration",browser+"ProxyKonfiguration"},null);
				final String certificate=config.documentationUrl(HelpTopics.firefoxCertificateHelp,null);

				sb.append(Messages.format(25,new Object[]{certificate})).append(Messages.format(22,new Object[]{protocol,"checkBrowser",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting}))
					.append(Messages.format(18,new Object[]{certificate})).append(Messages.getString(17))
					.append(Messages.getString(15));

				break;
			}
			case 4: {
				// Opera Classic nur mit SSL !

				final String browser="OperaClassic";

				final String setting=config.documentationUrl(new String[]{browser+"ProxyConfiguration",browser+"ProxyKonfiguration"},null);
				final String certificate=config.documentationUrl(HelpTopics.operaClassicCertificateHelp,null);
				sb.append(Messages.format(25,new Object[]{certificate})).append(Messages.format(22,new Object[]{protocol,"checkBrowser",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting}))
					.append(Messages.format(18,new Object[]{certificate})).append(Messages.getString(17))
					.append(Messages.getString(15));

				break;
			}
			case 5: {
				// Chrome, Edge, Opera mit SSL

				final String setting=config.documentationUrl(HelpTopics.chromeEdgeOperaProxyHelp,null);
				final String certificate=config.documentationUrl(HelpTopics.chromeEdgeOperaCertificateHelp,null);
				sb.append(Messages.format(25,new Object[]{certificate})).append(Messages.format(22,new Object[]{protocol,"checkChromeEdgeOpera",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting}))
					.append(Messages.format(18,new Object[]{certificate})).append(Messages.getString(17))
					.append(Messages.getString(15));

				break;
			}
			case 9: {
				// Explorer Windows mit SSL

				final String setting=config.documentationUrl(HelpTopics.internetExplorerWindowsProxyHelp,null);
				final String certificate=config.documentationUrl(HelpTopics.internetExplorerWindowsCertificateHelp,null);

				sb.append(Messages.format(25,new Object[]{certificate})).append(Messages.format(22,new Object[]{protocol,"checkInternetExplorerWindows",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting}))
					.append(Messages.format(18,new Object[]{certificate})).append(Messages.getString(17))
					.append(Messages.getString(15));

				break;
			}
			case 13: {
				// safari

				final String setting=config.documentationUrl(HelpTopics.safariProxyHelp,null);
				final String certificate=config.documentationUrl(HelpTopics.safariCertificateHelp,null);
				sb.append(Messages.format(25,new Object[]{certificate})).append(Messages.format(22,new Object[]{protocol,"checkSafari",hrefTimestamp}))
					.append(Messages.format(21,new Object[]{remote}))
					.append(Messages.format(19,new Object[]{remote,setting}))
					.append(Messages.format(18,new Object[]{certificate})).append(Messages.getString(17))
					.append(Messages.getString(15));

				break;
			}
		}

		// The footer gets "/" as both the image prefix and the salutation, so it includes the home
		// link.
		sb.append("</main>\n");

		final String muster="/";
		final String salutation="/";
		appendFooter(sb,muster,salutation);

		return sb.toString();
	}

	/**
	 * Returns a complete page with an inline stylesheet and no external CSS. The body border is
	 * green when success is true and dark red otherwise, and msg is inserted unchanged as the
	 * whole body.
	 */
	public static String styledMessage(final String msg, final boolean success)
	{
		// The font size is 0.8em with a 1.5em line height, and the 1em body border frames the
		// message on all sides.
		return "<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n<style type='text/css'>"+
			"\nbody{margin:0;border:1em solid #"+(success?"49B53B":"900")+";padding:1em 0 0 1em;font-family:Roboto,Verdana,sans-serif;font-size:0.8em;line-height:1.5em}"+
			"h1{margin:0;padding:1em 0 0.5em 0;font-weight:bold;font-size:1.4em}"+
			"div{margin:0;padding:0 0 1em 30px}"+
			"ol{margin:0;padding:0 0 0 1.5em}"+
			"ul{margin:0;padding:0;list-style-type:square}"+
			"ol li{margin:0;padding:0 0 1em 0}"+
			"ul li{margin:0;padding:0 0 0.2em 0}"+
			"a{text-decoration:underline;color:#00F}"+
			"dfn{font-style:normal;font-weight:normal;color:#666}"+
			"</style></head><body>\n"+
			msg+
			"</body></html>";
	}

	/**
	 * Builds an HTML fragment for a download result. The message for the given key is followed by
	 * a table with content type, size and info rows.
	 */
	public static String infoTable(final int msgDownloadOk, final String contentType, final int length, final String downloadPage)
	{
		final StringBuilder sb=new StringBuilder(1000);
		sb.append("<html>").append(Messages.getString(msgDownloadOk)).append("<br><br>");
		// The content type is inserted as given.
		sb.append("<table border='0' cellpadding='0' cellspacing='0'><tr><td nowrap>").append(Messages.getString(591)).append("&nbsp;</td><td>2024/160")
			.append("</td></tr><tr><td>&nbsp;</td><td>&nbsp;</td></tr><tr><td nowrap>").append(Messages.getString(593)).append("&nbsp;</td><td>").append(contentType).append("</td></tr>");
		// The size row appears only for a positive length; zero or negative lengths are left out.
		if (length>0) sb.append("<tr><td nowrap>").append(Messages.getString(592)).append("&nbsp;</td><td>").append(length).append(" Bytes</td></tr>");
		// The info row needs a non-null, non-empty string.
		if (downloadPage!=null&&!downloadPage.isEmpty()) sb.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr><tr><td>Info:&nbsp;</td><td>").append(downloadPage).append("</td></tr>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Must be the last append for a page, because it writes the closing body and html tags. With a
	 * non-null salutation it first adds the home link and image.
	 */
	public static void appendFooter(final StringBuilder sb, final String imgUrl, final String salutation)
	{
		sb.append("<footer>");

		if (salutation!=null) {
			sb.append("<a class='b' href='");
			config.appendUrlPath(sb,salutation);
			// The image path is imgUrl plus "18.png", so "/" gives "/18.png".
			sb.append("' target='_top'><img src='").append(imgUrl).append("18.png' alt='home'>").append(Messages.getString(54)).append("</a>");
		}

		// The address is read once and used both in the mailto href and as the link text.
		final String email=config.getContactAddress();
		// These links use the footer classes c and m from the style methods, floated left and
		// right.
		sb.append("<a class='c' href='").append(config.getSiteRoot()).append("' target='_top'>&copy;Example Vendor, ");
		config.appendVersion(sb);
		sb.append("</a><a class='m' href='mailto:").append(email).append(Messages.getString(1047)).append("'>").append(email).append("</a></footer></body></html>");
	}

	/**
	 * Builds a short page with stylesheet '6' whose headline links to the given documentation
	 * topic. The body is a single message, and the footer has no home link.
	 */
	public static String redirectPage(final String title, final String[] mp_path, final String[] mp_par, final String imgUrl)
	{
		final StringBuilder sb=new StringBuilder(500);

		final String headline=title;
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");

		final StringBuilder sb2=new StringBuilder(100);
		sb2.append("<a href='");
		// mp_par may be null, as other callers of appendDocumentationUrl show; whether that is
		// accepted depends on AppConfig.
		config.appendDocumentationUrl(sb2,mp_path,mp_par);
		sb2.append("'>").append(headline).append("</a>");

		// The char '6' selects the stylesheet, giving imgUrl plus "6.css".
		appendHead(sb,title,'6',null,sb2.toString(),imgUrl);
		sb.append(Messages.getString(402)).append("</main>");

		// A null salutation omits the home link.
		appendFooter(sb,imgUrl,null);
		return sb.toString();
	}

	/**
	 * Builds the opening part of a resource error page whose title is the message for the given
	 * key. It ends inside an open div after the second heading.
	 */
	public static String resourceErrorPage(final int kc_fileError)
	{
		// The key is passed to Messages unchanged, so the caller chooses which error text is used
		// for both the title and the headline.
		final String error=Messages.getString(kc_fileError);

		final StringBuilder sb=new StringBuilder(500);

		final String headline=error;
		sb.append("<!doctype html>\n<html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>\n");

		final StringBuilder sb2=new StringBuilder(100);
		sb2.append("<a href='");
		config.appendDocumentationUrl(sb2,HelpTopics.optionHelp,HelpTopics.urlHistoryHelp);
		sb2.append("'>").append(headline).append("</a>");

		// The headline is the error text wrapped in a link to the URL history help.
		appendHead(sb,error,'6',null,sb2.toString(),"/");
		// The five paragraphs use classes a, u, c, l and e, which headlineStyle colours. The
		// second h1 and its div are left open for the content that follows.
		sb.append("<h1>").append(Messages.getString(382)).append("</h1><div>\n")

			.append("<p class='a'>").append(Messages.getString(381)).append("</p> ")
			.append("<p class='u'>").append(Messages.getString(380)).append("</p> ")
			.append("<p class='c'>").append(Messages.getString(379)).append("</p> ")
			.append("<p class='l'>").append(Messages.getString(378)).append("</p> ")
			.append("<p class='e'>").append(Messages.getString(377)).append("</p>")
			.append("<br><br></div>\n<h1>").append(Messages.getString(376)).append("</h1><div>\n");

		// The returned text has no closing main, body or html, so whatever is appended after it
		// must supply them, for example through appendFooter.
		return sb.toString();
	}
}
