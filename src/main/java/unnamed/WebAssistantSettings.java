/*
 * Holds one named, mutable settings set: cache size limits, display and highlight styles, four
 * slot values, several rule lists, upstream proxies with authentication for HTTP, HTTPS and FTP,
 * and a proxy auto-config script source. Some fields are derived from others and are only
 * recomputed by the update methods or refresh, so callers must call these after changing the
 * inputs. The rule setters parse text through shared filter parsers into typed arrays.
 * createScript loads the script text from a file or over the network and compiles it into a
 * ProxyScript. Identity depends only on the name.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.script.Compilable;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public final class WebAssistantSettings implements Archivable,Cloneable{
 public String name;
 public boolean autoProxy=true;
 public long sizeLimit=1L;
 public long sizeBase=1L;
 /**
  * Derived by updateSizeMin as the smaller of sizeLimit and sizeBase, for example 1 when both are
  * 1.
  */
 public long sizeMin;
 public boolean logEnabled=false;
 public boolean gifSizeCheck=false;
 public boolean keepProxyConnection=false;
 public File[] expiresPath;
 public ClassNamePattern[] excludeFilter;
 public boolean streamArchive=false;
 public boolean verbose=false;
 public File[] directories;
 public File[] pendingDirectories;
 public boolean directEnabled=true;
 public boolean proxyEnabled=true;
 public int colorStyleIndex=0;
 public String selectedStyle="background-color:#9c6;text-decoration:underline;cursor:crosshair;";
 /**
  * True when autoProxy is off and directEnabled is on, or when autoProxy is on and proxyEnabled is
  * on. With autoProxy on and proxyEnabled off it is false, whatever directEnabled holds.
  */
 boolean usesProxy;//updateUsesProxy()
 String visitedStyle="color:#1fb53b;cursor:crosshair;";//updateVisitedStyle()
 public boolean highlight=true;
 public int highlightMode=0;
 public String highlightStyle="background-color:#9ce;";
 String htmlHeader;//updateHtmlHeader()
 /**
  * enabledFlags, modes, values and filteredValues are parallel four-slot arrays indexed 0 to 3,
  * matching the slots of defaults.
  */
 public final boolean[] enabledFlags={true,true,true,true};
 public final int[] modes={0,0,0,0};
 /**
  * Arrays.asList(...).toArray with an exactly sized target fills a new array, so editing values or
  * filteredValues leaves defaults unchanged.
  */
 public final String[] values=Arrays.asList(defaults).toArray(new String[defaults.length]);
 final String[] filteredValues=Arrays.asList(defaults).toArray(new String[defaults.length]);
 public int limit=0;
 public int retries=0;
 public boolean debug=false;
 public boolean bypassLocal=false;
 public boolean keepAlive=false;
 public boolean ftpPassive=false;
 public boolean useDefaultRules=true;
 public boolean trackHistory=false;
 public boolean strictMode=false;
 public boolean usePacRules=false;
 public String[] rules;//setPacRulesEnabled()
 /**
  * After a successful setPacRulesEnabled, index 0 holds rules whose option is 2 and index 1 holds
  * all other rules; either slot is null when it has no rules.
  */
 public FilterRule[][] ruleSets;//setPacRulesEnabled()
 /**
  * Set to 0 when useDefaultRules is off, to 1 when default rules are wanted but not split, and to
  * 2 once ruleSets has been built.
  */
 public int ruleMode=1;//setPacRulesEnabled()
 public boolean useRuleNames=false;
 public String[] ruleNames;
 public PlainRule[] ruleArray;//setRuleNamesEnabled()
 public boolean useRuleList=true;
 public String[] ruleListNames;
 public UrlRule2[] ruleListArray;//setRuleListArrayEnabled()
 public boolean useRuleListArray=true;
 public String[] ruleListSources;
 PlainRule[] ruleListCache;//setRuleListEnabled()
 public boolean useAltRules=false;
 public String sourceUrl;
 public String scriptText;//javascript rules
 /**
  * Created on the first compile and reused for every later createScript call on this object.
  */
 private Compilable scriptEngine;
 public boolean useHttpProxy=false;
 public String httpHost="";
 public int httpPort=80;
 public boolean useHttpAuth=false;
 public String httpUser;
 public String httpPassword;
 public boolean useHttpCredentials=false;
 public String httpRealm;
 public String httpDomain;
 public String httpScheme;
 public String httpPath;
 /**
  * Non-null only while the HTTP proxy is enabled; setProxy replaces it and setProxyAuth sets its
  * credentials.
  */
 public CacheEntry httpProxy;
//HTTPS
 public boolean useHttpsProxy=false;
 public String httpsHost="";
 public int httpsPort=443;
 public boolean useHttpsAuth=false;
 public String httpsUser;
 public String httpsPassword;
 public boolean useHttpsCredentials=false;
 public String httpsRealm;
 public String httpsDomain;
 public String httpsScheme;
 public String httpsPath;
 public CacheEntry httpsProxy;
//FTP
 public boolean useFtpProxy=false;
 public String ftpHost="";
 public int ftpPort=21;
 public boolean useFtpAuth=false;
 public String ftpUser;
 public String ftpPassword;
 public boolean useFtpCredentials=false;
 public String ftpRealm;
 public String ftpDomain;
 public String ftpScheme;
 public String ftpPath;
 public CacheEntry ftpProxy;
 public boolean useCache=false;
 public boolean useNames=true;//trimDefaultName()
 public int nameMode=0;
 public String defaultName="MM3-WebAssistant";
 public boolean useTimeouts=true;
 public boolean useRetries=true;
 public boolean useLogging=true;
 public int logMode=0;
 public String logPrefix="";

 public WebAssistantSettings(){
  this("Surf Set");}

 /**
  * Field initializers have already run at this point, so the update calls below derive their
  * fields from the initial defaults.
  */
 public WebAssistantSettings(final String name){
  this.name=name;
  directories=new File[]{AppConfig.INSTANCE.tempDir};//cache archive until cacheActive names others
  updateSizeMin();
  updateUsesProxy();
  updateVisitedStyle();
  updateHtmlHeader();}

 public final void updateUsesProxy(){
  usesProxy=(!autoProxy && directEnabled) || (autoProxy && proxyEnabled);}

 /**
  * Host and port are always stored, but a CacheEntry is built only when the proxy is enabled. Any
  * other protocol value changes no proxy fields, and setProxyAuth then ignores it too.
  */
 public final void setProxy(final Protocol scheme,final boolean proxyEnabledFlag,final String proxyHost,final int proxyPort,final boolean authEnabledFlag,final String authUser,final String authPassword,final boolean credentialsEnabledFlag,final String credentialsRealm,final String credentialsDomain,final String credentialsScheme,final String credentialsPath){
  switch(scheme){
   case HTTP:
    useHttpProxy=proxyEnabledFlag;
    httpHost=proxyHost;
    httpPort=proxyPort;
    // The new entry replaces the earlier one along with its credentials, which is why setProxyAuth
    // must run after this switch to set them again.
    httpProxy=proxyEnabledFlag ? new CacheEntry(proxyHost,proxyPort) : null;
    break;
   case HTTPS:
    useHttpsProxy=proxyEnabledFlag;
    httpsHost=proxyHost;
    httpsPort=proxyPort;
    httpsProxy=proxyEnabledFlag ? new CacheEntry(proxyHost,proxyPort) : null;
    break;
   case FTP:
    useFtpProxy=proxyEnabledFlag;
    ftpHost=proxyHost;
    ftpPort=proxyPort;
    ftpProxy=proxyEnabledFlag ? new CacheEntry(proxyHost,proxyPort) : null;
    break;
   default:
   }
  // Forwards the credentials so the entry created above gets them.
  setProxyAuth(scheme,authEnabledFlag,authUser,authPassword,credentialsEnabledFlag,credentialsRealm,credentialsDomain,credentialsScheme,credentialsPath);}

 /**
  * Always stores the given values in the fields for the protocol. Credentials are set on the
  * CacheEntry only if it exists, so calling this while the proxy is disabled only updates the
  * stored fields. A flag that is off clears basicAuth or ntlmAuth on the entry.
  */
 public final void setProxyAuth(final Protocol scheme,final boolean authEnabledFlag,final String authUser,final String authPassword,final boolean credentialsEnabledFlag,final String credentialsRealm,final String credentialsDomain,final String credentialsScheme,final String credentialsPath){
  switch(scheme){
   case HTTP:
    useHttpAuth=authEnabledFlag;
    httpUser=authUser;
    httpPassword=authPassword;
    useHttpCredentials=credentialsEnabledFlag;
    httpRealm=credentialsRealm;
    httpDomain=credentialsDomain;
    httpScheme=credentialsScheme;
    httpPath=credentialsPath;
    if(httpProxy!=null){
     if(authEnabledFlag) httpProxy.setBasicAuth(authUser,authPassword);
     else httpProxy.basicAuth=null;
     // Note the argument order setNtlmAuth expects: path, realm, domain, then scheme.
     if(credentialsEnabledFlag) httpProxy.setNtlmAuth(credentialsPath,credentialsRealm,credentialsDomain,credentialsScheme);
     else httpProxy.ntlmAuth=null;}
    break;
   case HTTPS:
    useHttpsAuth=authEnabledFlag;
    httpsUser=authUser;
    httpsPassword=authPassword;
    useHttpsCredentials=credentialsEnabledFlag;
    httpsRealm=credentialsRealm;
    httpsDomain=credentialsDomain;
    httpsScheme=credentialsScheme;
    httpsPath=credentialsPath;
    if(httpsProxy!=null){
     if(authEnabledFlag) httpsProxy.setBasicAuth(authUser,authPassword);
     else httpsProxy.basicAuth=null;
     if(credentialsEnabledFlag) httpsProxy.setNtlmAuth(credentialsPath,credentialsRealm,credentialsDomain,credentialsScheme);
     else httpsProxy.ntlmAuth=null;}
    break;
   case FTP:
    useFtpAuth=authEnabledFlag;
    ftpUser=authUser;
    ftpPassword=authPassword;
    useFtpCredentials=credentialsEnabledFlag;
    ftpRealm=credentialsRealm;
    ftpDomain=credentialsDomain;
    ftpScheme=credentialsScheme;
    ftpPath=credentialsPath;
    if(ftpProxy!=null){
     if(authEnabledFlag) ftpProxy.setBasicAuth(authUser,authPassword);
     else ftpProxy.basicAuth=null;
     if(credentialsEnabledFlag) ftpProxy.setNtlmAuth(credentialsPath,credentialsRealm,credentialsDomain,credentialsScheme);
     else ftpProxy.ntlmAuth=null;}
    break;
   default:
   }}

 /**
  * Requires defaultName to be non-null, since trim is called on it. A name that is empty after
  * trimming, such as "  ", turns useNames off.
  */
 public final void trimDefaultName(){
  defaultName=defaultName.trim();
  if(defaultName.isEmpty()){
   defaultName="";
   useNames=false;}}

 public final void updateVisitedStyle(){
  // Copies selectedStyle at call time, so a later edit to selectedStyle takes effect only after
  // this method runs again.
  visitedStyle=colorStyleIndex==0 ? "color:#1fb53b;cursor:crosshair;" : selectedStyle;}

 public final void updateHtmlHeader(){
  // Builds only the opening tag, for example <span style="background-color:#9ce;"> when
  // highlightMode is 0; any other mode puts highlightStyle in its place.
  htmlHeader=new StringBuilder(50).append("<span style=\"").append(highlightMode==0 ? "background-color:#9ce;" : highlightStyle).append("\">").toString();}

 /**
  * For each slot: a disabled slot becomes null, mode 0 takes the entry from defaults, and any
  * other mode takes the trimmed user value. For example, "  x " with mode 1 gives "x", while null
  * or blank text gives null.
  */
 public final void updateFilteredValues(){
  for(int index=4;index-->0;){
   if(!enabledFlags[index]){filteredValues[index]=null;continue;}
   if(modes[index]==0){filteredValues[index]=defaults[index];continue;}
   String text;
   if((text=values[index])==null || (text=text.trim()).isEmpty()) filteredValues[index]=null;
   else filteredValues[index]=text;}}

 public final void updateSizeMin(){
  sizeMin=Math.min(sizeLimit,sizeBase);}

 /**
  * Adds File.separatorChar to any entry that does not already end in '/', '\\' or the separator,
  * so "cache" becomes "cache/" on a system whose separator is '/'. Each entry must be non-null
  * with a non-empty path, or the charAt call throws.
  */
 public final void normalizeDirectories(){
  if(directories!=null){
   for(int index=directories.length;index-->0;){
    final int length;
    final String path=directories[index].toString();
    final char last=path.charAt((length=path.length())-1);
    if(last!='/' && last!='\\' && last!=File.separatorChar) directories[index]=new File(new StringBuilder(length+1).append(path).append(File.separatorChar).toString());}}}

 /**
  * Recomputes every derived field. Directories are normalized first, and the style and header
  * strings are rebuilt from the current inputs.
  */
 public final void refresh(){
  normalizeDirectories();
  updateSizeMin();
  updateUsesProxy();
  updateVisitedStyle();
  updateHtmlHeader();}

 /**
  * The old array is cleared first, so disabling leaves ruleArray null and enabling replaces it
  * with a fresh parse of ruleNames.
  */
 public final void setRuleNamesEnabled(final boolean update){
  useRuleNames=update;
  ruleArray=null;
  if(update) ruleArray=(PlainRule[])PlainFilter.instance.parse(ruleNames);}

 /**
  * Sets useRuleListArray, not useRuleList, and parses ruleListSources into ruleListCache.
  */
 public final void setRuleListEnabled(final boolean update){
  useRuleListArray=update;
  ruleListCache=null;
  if(update) ruleListCache=(PlainRule[])TrackingFilter.instance.parse(ruleListSources);}

 /**
  * Parses rules only when both update and useDefaultRules are true. A null parse result leaves
  * ruleMode at 1 and ruleSets null. Otherwise the parsed rules are walked from the end, so each
  * list holds its rules in reverse order. For example, [A(option 2), B(option 0), C(option 2)]
  * gives ruleSets[0]={C,A}, ruleSets[1]={B} and ruleMode 2. An empty parse gives two null slots,
  * but ruleMode is still 2.
  */
 public final void setPacRulesEnabled(final boolean update){
  usePacRules=update;
  ruleMode=useDefaultRules?1:0;
  ruleSets=null;
  if(update && useDefaultRules){
   FilterRule[] rules;
   if((rules=(FilterRule[])CombinedFilter.instance.parse(this.rules))==null){
    ruleMode=1;
    return;}
   int length;
   // length is reused three times: as the list capacity, as the loop counter, and then for each
   // list's size.
   final List typed=new ArrayList(length=rules.length);
   final List untyped=new ArrayList(length);
   while(length-->0){
    if(rules[length].option==2) typed.add(rules[length]);
    else untyped.add(rules[length]);}
   ruleSets=new FilterRule[2][];
   ruleSets[0]=(length=typed.size())>0 ? new FilterRule[length] : null;
   if(ruleSets[0]!=null) typed.toArray(ruleSets[0]);
   ruleSets[1]=(length=untyped.size())>0 ? new FilterRule[length] : null;
   if(ruleSets[1]!=null) untyped.toArray(ruleSets[1]);
   ruleMode=2;}}

 /**
  * Loads scriptText only when it is null, so a loaded script is reused on later calls. A file URL
  * is read from disk. If it has a host other than "localhost", the path is built from two
  * backslashes, the host, then the path and query. The bytes go through detectEncoding, and the
  * first element of its result is taken as the text. HTTP, HTTPS and FTP URLs are fetched with
  * no-cache headers and a closing connection. Any other scheme, or any failure while loading,
  * returns null.
  */
 public final ProxyScript createScript(final int port){
  try{
   if(scriptText==null){
    final Url url;
    if((url=new Url(sourceUrl)).isScheme(Protocol.FILE)){
     final String host=url.host;
     scriptText=TextUtils.detectEncoding(Files.readAllBytes(new File(host==null || "localhost".equals(host) ? url.getPathAndQuery() : new StringBuilder("\\\\").append(host).append(url.getPathAndQuery()).toString()).toPath()))[0];}
    else{
     new HttpStreams();
     final TransferClient encoder;
     switch(url.scheme){
      case HTTP:encoder=new HttpClient();
       break;
      case HTTPS:encoder=new SniHttpsConnection();
       break;
      case FTP:encoder=new FtpClient();
       break;
      // Throwing here sends an unsupported scheme to the outer catch, which returns null.
      default:throw new Exception((String)null);
     }
     final HttpRequest header;
     (header=new HttpRequest(1,url)).add("Accept",(Serializable)"*/*");
     header.add("Cache-Control",(Serializable)"no-cache");
     header.add("Pragma",(Serializable)"no-cache");
     header.addConnection("close");
     encoder.handle(null,header,this);
     scriptText=encoder.readBody().toString();}}}catch(final Exception e){return(null);}
  // The local address is copied into myIpAddress when the script is compiled, so a later change to
  // AppConfig's localAddress does not reach a script that is already compiled. The trailing
  // FindProxyForURL call makes its answer the value that ProxyScript gets from eval.
  try{
   // The script reaches no Java class but the InetAddress that dnsResolve uses
   if(scriptEngine==null) scriptEngine=(Compilable)new NashornScriptEngineFactory().getScriptEngine("java.net.InetAddress"::equals);
   // PAC helper functions are prepended to the loaded script, which is then invoked with the bound URL and host
   return(new ProxyScript(port,scriptEngine.compile(new StringBuilder("function isPlainHostName(host){return host.indexOf('.')==-1;}\nfunction dnsDomainIs(host, domain){return (host.length >= domain.length &&  host.substring(host.length - domain.length) == domain);}\nfunction localHostOrDomainIs(host, hostdom){return (host == hostdom) || (hostdom.lastIndexOf(host+'.', 0) == 0);}\nfunction dnsDomainLevels(host){return host.split('.').length-1;}\nload('nashorn:mozilla_compat.js');\nimportPackage(java.net);\nfunction dnsResolve(host){try{return ''+InetAddress.getByName(host).getHostAddress();}catch(e){return null;}}\nfunction isResolvable(host){return dnsResolve(host) != null;}\nfunction convert_addr(ipchars){\nvar bytes = ipchars.split('.');\nreturn ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) <<  8) | (bytes[3] & 0xff);}\nfunction isInNet(ipaddr, pattern, mask){var test = /^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$/.exec(ipaddr);\nif(test==null){\nipaddr=dnsResolve(ipaddr);\nif(ipaddr==null) return false;\n}\nelse if(test[1]>255 || test[2]>255 || test[3] > 255 || test[4] > 255) return false;\nvar host= convert_addr(ipaddr);\npattern= convert_addr(pattern);\nmask= convert_addr(mask);\nreturn ((host & mask) == (pattern & mask));\n}\nfunction myIpAddress(){return '").append(AppConfig.INSTANCE.localAddress).append("';}\nfunction shExpMatch(url, pattern){pattern = pattern.replace(/\\./g, '\\\\.');\npattern = pattern.replace(/\\*/g, '.*');\npattern = pattern.replace(/\\?/g, '.');\nvar newRe = new RegExp('^'+pattern+'$');\nreturn newRe.test(url);\n}\nvar wdays = new Array('SUN', 'MON', 'TUE', 'WED', 'THU', 'FRI', 'SAT');\nfunction weekdayRange(){function getDay(weekday){\nfor(var i=7; i-->0;) if(weekday==wdays[i]) return i;\nreturn -1;\n}\nvar argc = arguments.length;\nif(argc<1) return false;\nvar date = new Date();\nvar wday;\nif(arguments[argc-1] == 'GMT'){\nargc--;\nwday = date.getUTCDay();\n}else wday = date.getDay();\nvar wd1 = getDay(arguments[0]);\nvar wd2 = (argc == 2) ? getDay(arguments[1]) : wd1;\nprint(wday+' '+wd1+'-'+wd2);\nif(wd1 == -1 || wd2 == -1) return false;\nif (wd1 > wd2) wd2 = wd2 + 7;if (wd1 > wday) wday = wday + 7;return (wd1 <= wday && wday <= wd2);}var monthes = new Array('JAN', 'FEB', 'MAR', 'APR', 'MAY', 'JUN', 'JUL', 'AUG', 'SEP', 'OCT', 'NOV', 'DEC');\nfunction dateRange(){\nvar argc=arguments.length;\nif(argc<1) return false;\nvar isGMT=(arguments[argc-1]=='GMT');\nvar day, month, year;\nvar now = new Date();\nif(isGMT){\nargc--;\nyear =now.getUTCFullYear();\nmonth=now.getUTCMonth();\nday  =now.getUTCDate();\n}else{year =now.getFullYear();\nmonth=now.getMonth();\nday  =now.getDate();\n}\nnow = new Date(year,month,day, 0, 0, 0);\nfunction getMonth(name){\nfor(var i=12; i-->0;) if(name==monthes[i]) return i;\nreturn -1;\n}\nfunction parse(date, a) {\nvar tmp = parseInt(a);\nif(isNaN(tmp))   date.setMonth(getMonth(a));\nelse if(tmp<=31) date.setDate(tmp);\nelse             date.setYear(tmp);\n}\nfunction parse2(a) {\nvar tmp = parseInt(a);\nif(isNaN(tmp))   return 2;\nelse if(tmp<=31) return 1;\nelse             return 3;\n}\nvar date1 = new Date(year,month,day, 0, 0, 0);\nvar date2 = new Date(year,month,day, 23, 59, 59);\nswitch(argc){\ncase 1:\nparse(date1, arguments[0]);parse(date2, arguments[0]);break;case 2:\nif(parse2(arguments[0])==parse2(arguments[1])){\nparse(date1, arguments[0]);parse(date2, arguments[1]);}\nelse{\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date2, arguments[0]);parse(date2, arguments[1]);}\nbreak;case 3:\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date1, arguments[2]);parse(date2, arguments[0]);parse(date2, arguments[1]);parse(date2, arguments[2]);break;case 4:\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date2, arguments[2]);parse(date2, arguments[3]);break;case 6:\nparse(date1, arguments[0]);parse(date1, arguments[1]);parse(date1, arguments[2]);parse(date2, arguments[3]);parse(date2, arguments[4]);parse(date2, arguments[5]);break;}\nreturn (date1<=now) && (now<=date2);\n}\nfunction timeRange(){\nvar argc=arguments.length;\nif(argc<1) return false;\nvar isGMT=arguments[argc-1]=='GMT';\nvar now=new Date();\nvar hour;if(isGMT){\nargc--;\nhour=now.getUTCHours();\n}\nelse hour=now.getHours();\nvar date1=new Date();\nvar date2=new Date();\nswitch(argc){\ncase 1: return hour==arguments[0];\ncase 2: return (arguments[0]<=hour) && (hour<=arguments[1]);\ncase 6:\ndate1.setSeconds(arguments[2]);\ndate2.setSeconds(arguments[5]);\ncase 4:\nvar middle = argc >> 1;\ndate1.setHours(arguments[0]);\ndate1.setMinutes(arguments[1]);\ndate2.setHours(arguments[middle]);\ndate2.setMinutes(arguments[middle + 1]);\nif(middle == 2) date2.setSeconds(59);\nbreak;\ndefault: throw 'timeRange: bad number of arguments'\n}\nif(isGMT){\nnow.setFullYear(now.getUTCFullYear());\nnow.setMonth   (now.getUTCMonth());\nnow.setDate    (now.getUTCDate());\nnow.setHours   (now.getUTCHours());\nnow.setMinutes (now.getUTCMinutes());\nnow.setSeconds (now.getUTCSeconds());\n}\nreturn (date1<=now) && (now<=date2);\n}\n").append(scriptText).append("\nFindProxyForURL(mm3URL, mm3Host);").toString())));}
  catch(final Exception e){
   // Clearing the text makes the next call load the source again instead of recompiling the same
   // failing text.
   scriptText=null;
   return(null);}}

 /**
  * Sets useRuleList, not useRuleListArray. The old array is cleared, and ruleListNames is parsed
  * again only when enabling.
  */
 public final void setRuleListArrayEnabled(final boolean update){
  useRuleList=update;
  ruleListArray=null;
  if(update) ruleListArray=(UrlRule2[])EmptyRuleIndex.INSTANCE.parse(ruleListNames);}

 /**
  * Applies pending directories once; afterwards pendingDirectories is null, so repeat calls do
  * nothing.
  */
 public final void applyPendingDirectories(){
  if(pendingDirectories!=null){
   directories=pendingDirectories;
   pendingDirectories=null;}}

 /**
  * Uses File.equals in a linear scan and returns true only when no entry matches. directories must
  * be non-null.
  */
 public final boolean isNewDirectory(final File file){
  for(int index=directories.length;index-->0;){
   if(directories[index].equals(file)) return(false);}
  return(true);}

 @Override
 protected final Object clone(){
  Object copy;
  try{copy=super.clone();
  }catch(final Exception e){copy=new WebAssistantSettings();}
  return(copy);}

 @Override
 public final int hashCode(){
  return(name.hashCode());}

 @Override
 public final boolean equals(final Object than){
  // Compares the name with the other object's toString, so a set named "Surf Set" equals the
  // String "Surf Set" as well as any other set with that name. hashCode uses the same name, and
  // name must be non-null for either to work.
  if(than==null || !name.equals(than.toString())) return(false);
  return(true);}

 @Override
 public final String toString(){
  return(name);}


}
