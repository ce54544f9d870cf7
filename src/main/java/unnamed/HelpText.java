/*
 * Builds the help listing of command words and setting keys, either as tab-separated text lines or
 * as HTML table rows. buildHelp sets the shared html flag and clears the shared output buffer,
 * then calls the print helpers in a fixed order. Each helper formats one value list and passes a
 * name and text to printEntry, which picks the format. Brackets mark the default or chosen value.
 * Because the buffer and flag are static, each call replaces what the previous call built, and the
 * helpers rely on buildHelp having set html first.
 */
package unnamed;

public final class HelpText implements ConfigReader, Archivable
{
    /**
     * Every helper appends here; buildHelp empties it before each build, so no text from an
     * earlier build survives.
     */
    private static final StringBuilder output = new StringBuilder();
    /**
     * Holds the output format; only buildHelp sets it, and printEntry and printHeading read it.
     */
    private static boolean html;

    /**
     * Brackets each name whose option is exactly 1 and leaves the others plain, so options {1, 0}
     * with names {a, b} give "[a] b ". Both arrays are read by the same index, so optionNames
     * needs at least as many items as options.
     */
    private static void printFlags( String name, long[] options, String[] optionNames )
    {
        StringBuilder sb = new StringBuilder( 100 );
        for( int i = 0, end = options.length; i < end; i ++ )
        {
            if( options[i] == 1 )
                sb.append( '[' ).append( optionNames[i] ).append( "] " );
            else
                sb.append( optionNames[i] ).append( ' ' );
        }
        printEntry( name, sb.toString() );
    }

    /**
     * Marks the choice by its position, not its value: choices {x, y, z} with selected 1 give "x
     * [y] z ". A selected outside the array brackets nothing.
     */
    private static void printChoice( String name, String[] choices, int selected )
    {
        StringBuilder sb = new StringBuilder( 100 );
        for( int i = 0, size = choices.length; i < size; i ++ )
        {
            if( i == selected )
                sb.append( '[' ).append( choices[i] ).append( "] " );
            else
                sb.append( choices[i] ).append( ' ' );
        }
        printEntry( name, sb.toString() );
    }

    /**
     * Shows one number as the bracketed default, for example 80 becomes "[80]".
     */
    private static void printInt( String name, int value )
    {
        printValue( name, Integer.toString( value ) );
    }

    /**
     * Brackets the whole text as the single default, and an empty text gives "[]".
     */
    private static void printValue( String name, String value )
    {
        printEntry( name, new StringBuilder( "[" ).append( value ).append( ']' ).toString() );
    }

    /**
     * Always lists both words and brackets the one that matches value.
     */
    private static void printBool( String name, boolean value )
    {
        printEntry( name, value ? "[yes] no" : "yes [no]" );
    }

    /**
     * Unlike printChoice, selected is compared with each number's value, not its position: lengths
     * {10, 12, 14} with selected 12 give "10 [12] 14 ". If no number equals selected, nothing is
     * bracketed.
     */
    private static void printIntChoice( String name, int[] lengths, int selected )
    {
        StringBuilder sb = new StringBuilder( 100 );
        for( int i : lengths )
        {
            if( selected == i )
                sb.append( '[' ).append( i ).append( "] " );
            else
                sb.append( i ).append( ' ' );
        }
        printEntry( name, sb.toString() );
    }

    /**
     * Text mode writes the name, a tab and a space, the value and CRLF; HTML mode writes one
     * two-cell table row. Neither format escapes name or value.
     */
    private static void printEntry( String name, String value )
    {
        if( html )
            output.append( "<tr><td>" ).append( name ).append( "</td><td>" ).append( value ).append( "</td></tr>" );
        else output.append( name ).append( "\t " ).append( value ).append( "\r\n" );
    }

    /**
     * In text mode a blank line comes before the heading; in HTML the heading is an h1 spanning
     * three columns.
     */
    private static void printHeading( String name )
    {
        if( html ) output.append( "<tr><td colspan='3'><h1>" ).append( name ).append( "</h1></td></tr>" );
        else output.append( "\r\n" ).append( name ).append( "\r\n" );
    }

    /**
     * html must be set before anything is printed, because every helper reads the static flag and
     * a stale value would mix the two formats.
     */
    public static String buildHelp( boolean useHtml )
    {
        html = useHtml;
        output.setLength( 0 );
        printEntry( "help", "print this help message" );
        printEntry( "version", "print product version" );
        // The indexer and resource entries and the empty spacer line appear only in the text
        // listing.
        if( !useHtml)
        {
            printEntry( "indexer", "create Index" );
            printEntry( "resource", "" );
            printEntry( "", "" );
        }
        
        // Abschnitt mit surf-Steuerung - SurfMode
        printHeading( "#surf mode" );
        printBool( "isOnline", true );
        // Both reload times share one name list and the same preselected index.
        printChoice( "htmlReloadTime", reloadTimeNames, reloadTimeIndex );
        printChoice( "gifReloadTime", reloadTimeNames, reloadTimeIndex );

        // Abschnitt mit CacheArchive
        printHeading( "#cache archive" );
        printEntry( "cacheActive", "" );

        // Abschnitt mit Einstellungen für Verlinkung
        printHeading( "#links" );
        printBool( "isLocalLinkOffline", true );
        printBool( "isLocalLinkOnline", true );
        printChoice( "localLinkMark", localLinkModes, 0 );
        printEntry( "localLinkManual", "" );

        // Abschnitt mit Einstellungen für die Vergleichsfunktion
        printHeading( "#difference" );
        printBool( "isChangeText", true );
        printChoice( "changeTextMark", changeTextModes, 0 );
        printEntry( "changeTextManual", "" );

        // Abschnitt mit Einstellungen für automatischen Prefetch
        printHeading( "#Prefetch" );
        printIntChoice( "prefetchDepth", prefetchDepths, 0 );
        printIntChoice( "prefetchFollow", prefetchFollows, 0 );
        printBool( "isPrefetchLinkAll", false );
        printBool( "isPrefetchLinkImg", false );
        printBool( "isPrefetchLinkPdf", false );
        printBool( "isPrefetchLinkZip", false );

        // Abschnitt mit Liste der zu archivierenden Dateien
        printHeading( "#Archival filter" );
        printBool( "isStore", true );
        printBool( "isGZip", false );
        printBool( "isStopBrowserDeleteFile", false );
        printBool( "isArchivalFilter", false );
        printEntry( "archivalFilter", "" );

        // Abschnitt mit Werbefilter
        printHeading( "#Advertising filter" );
        printBool( "isAdvertisingFilter", false );
        printEntry( "advertisingFilter", "" );

        // Abschnitt mit Session ID filter
        printHeading( "#Session filter" );
        printBool( "isSessionFilter", true );
        printEntry( "sessionFilter", "" );

        // Abschnitt mit Einstellungen für das HTTP-Protokoll
        printHeading( "#HTTP protocol" );
        printBool( "isProxyHttp", false );
        printEntry( "proxyHttpHost", "" );
        printInt( "proxyHttpPort", 80 );
        printBool( "isProxyHttpBasic", false );
        printEntry( "proxyHttpBasicUser", "" );
        printEntry( "proxyHttpBasicPassword", "" );
        printBool( "isProxyHttpNtlm", false );
        printEntry( "proxyHttpNtlmUser", "" );
        printEntry( "proxyHttpNtlmPassword", "" );
        printEntry( "proxyHttpNtlmWorkstation", "" );
        printEntry( "proxyHttpNtlmDomain", "" );
        printBool( "isProxyHttpsBasic", false );
        printEntry( "proxyHttpsBasicUser", "" );
        printEntry( "proxyHttpsBasicPassword", "" );
        printBool( "isProxyHttpsNtlm", false );
        printEntry( "proxyHttpsNtlmUser", "" );
        printEntry( "proxyHttpsNtlmPassword", "" );
        printEntry( "proxyHttpsNtlmWorkstation", "" );
        printEntry( "proxyHttpsNtlmDomain", "" );
        printBool( "isRefererOnlyInDomain", false );
        printBool( "isUserAgentChange", true );
        printChoice( "userAgentMode", userAgentModes, 0 );
        printValue( "userAgentManual", "MM3-WebAssistant" );
        printBool( "isCookieToServer", true );
        printBool( "isCookieFromServer", true );

        // Abschnitt mit Einstellungen für das HTTPs-Protokoll
        printHeading( "#HTTPS protocol" );
        printBool( "isHttps", true );
        printBool( "isProxyHttps", false );
        printEntry( "proxyHttpsHost", "" );
        printInt( "proxyHttpsPort", 443 );

        // Abschnitt mit Einstellungen für das FTP-Protokoll
        printHeading( "#FTP protocol" );
        printBool( "isProxyFtp", false );
        printEntry( "proxyFtpHost", "" );
        printInt( "proxyFtpPort", 21 );
        printChoice( "ftpPassword", ftpPasswordModes, 0 );
        printEntry( "ftpPasswordManual", "" );

        // Abschnitt mit übrigen Einstellungen
        printHeading( "#general" );

        // Abschnitt mit Einstellungen für Protokollausgabe
        printHeading( "#protocol" );
        printBool( "isDisplayStatistic", false );
        printBool( "isDisplayProtocol", false );
        printBool( "isLogBrowser", true );
        printBool( "isLogPrefetch", false );
        printBool( "isLogError", true );
        printBool( "isClientServerFrame", false );
        // This default comes from trayIconEnabled rather than a fixed literal, so the listing
        // follows that value.
        printBool( "isTrayIcon", trayIconEnabled );
        printBool( "isIconified", false );

        //Einstellungen zur History
        printHeading( "#URL history" );
        printBool( "isHistoryOnline", false );
        printBool( "isHistoryFileNotFound", false );
        printBool( "isHistoryOffline", false );
        printBool( "isHistoryOfflineFormPost", false );
        printBool( "isHistoryOfflineFormGet", false );

        // Abschnitt mit Einstellungen für den Proxy
        printHeading( "#proxy" );
        printValue( "host", "127.0.0.1" );
        printInt( "portPlain", 8080 );
        printInt( "portSSL", 8888 );
        printHeading( "#access" );
        printChoice( "access", accessModes, 0 );
        printEntry( "From", "" );
        printEntry( "To", ""  );

        // Abschnitt mit Einstellungen für den Browser
        printHeading( "#browser" );
        printValue( "browserProgram", "" );
        printBool( "isBrowserStart", false );
        printValue( "startPage", "http://l.s" );

        // Abschnitt mit Einstellungen für Sprache
        printHeading( "#language" );
        printChoice( "language", languageNames, 0 );

        // Abschnitt mit Einstellungen für Navigation (comand ls)
        printHeading( "#Navigation (comand ls)" );

        // Abschnitt mit Einstellungen für Domain
        printHeading( "#domain" );
        printInt( "lsDomainAllCount", 100 );
        printBool( "isLsDomainHtml", true );
        printInt( "lsDomainCompactCount", 200 );
        printInt( "lsDomainFilterCount", 500 );
        printValue( "lsDomainFilter", "a" );

        // Abschnitt mit Einstellungen für Verzeichnis
        printHeading( "#directory" );
        printInt( "lsDirCount", 50 );
        printBool( "isLsDirHtml", true );

        // Abschnitt mit Einstellungen für JavaScript
        printHeading( "#javaScript & Font" );
        printBool( "isJavaScript", false );
        // Here 12 and, below, 10 are matched against values in the number lists, not used as
        // positions.
        printIntChoice( "fontSize", fontSizes, 12 );

        printHeading( "#search" );
        printIntChoice( "searchHit", searchHits, 10 );
        printValue( "searchSelectStyle", "background-color:#ff0;font-weight:normal;" );

        // Abschnitt mit Einstellungen für Update
        printHeading( "#update" );
        printBool( "isAutoUpdate", true );
        printChoice( "autoUpdate", autoUpdateModes, 0 );

        // Abschnitt mit Einstellungen für Mirror
        printHeading( "#mirror" );
        // Position 1 preselects the second mirror report name.
        printChoice( "mirrorReport", mirrorReportModes, 1 );

        // HTML output returns what HtmlPages.tablePage builds from the buffered rows; text output
        // returns the buffer's contents.
        return html ? HtmlPages.tablePage( output ) : output.toString();
    }
}
