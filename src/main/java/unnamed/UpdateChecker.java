/*
 * Checks a remote server for a newer build and downloads it. checkForUpdate fetches a text file,
 * or with date -1 sends a form body to another page, reads its key-value lines into the shared
 * options map and compares the published date against a fixed cutoff. downloadUpdate saves the
 * archive to a file under the application root. Every request goes through sendRequest, which
 * builds the headers and the User-Agent and routes through the set's proxy or proxy script.
 * Because options is static and cleared at the start of each check, it holds only the latest
 * check's results.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class UpdateChecker
{
    private final WebAssistantSettings set;
    public static final SimpleOptionMap options;
    private static final AppConfig appConfig;
    static
    {
        options=new SimpleOptionMap();
        appConfig=AppConfig.INSTANCE;
    }

    public UpdateChecker(WebAssistantSettings set)
    {
        this.set=set;
    }

    /**
     * Returns true when the published date is past the cutoff. A non-negative date returns at
     * once; a negative date first records the date and then either a download flag or the archive
     * length. A response without a date option makes the method throw.
     */
    public final boolean checkForUpdate(long date)
    {
        try
        {
            options.clear();
            int version=4;
            try
            {
                // A date of -1 selects request type 2 for one page. Any other date sends type 1
                // for the text file and puts the date into the User-Agent.
                AbstractHttpConnection conn=date==-1L?sendRequest(2,"v3m.htm",-1L):sendRequest(1,"v3.txt",date);
                String data;
                try
                {
                    beforeRequest();
                    data=conn.readBody().toString();
                }
                finally
                {
                    conn.close();
                }
                StringTokenizer st;
                String value;
                // Only a body whose first line starts with the expected banner is parsed. The
                // version is the number after the banner's last space (32 is the space character),
                // and later lines that are blank or start with '#' are skipped.
                if((value=(st=new StringTokenizer(data,"\n\r")).nextToken().trim()).startsWith("MM3-WebAssistant Update"))
                {
                    version=Integer.parseInt(value.substring(value.lastIndexOf(32)+1));
                    while(st.hasMoreTokens())
                    {
                        if(!(value=st.nextToken().trim()).isEmpty()&&value.charAt(0)!='#')
                        {
                            options.putParsed(value);
                        }
                    }
                }
            }
            catch(Exception ignored)
            {
            }

            String value;
            // Fetch and parse errors above are swallowed, so a missing or blank date option is the
            // only failure signal; it ends in the exception thrown below.
            if((value=options.findString("date"))!=null&&!(value=value.trim()).isEmpty())
            {
                long d=LicenseInfo.DATE_FORMAT.parse(value).getTime();
                if(options.get("version")==null)
                {
                    // version is "year/week*10+weekday" with ISO weeks starting on Monday
                    Calendar c=new GregorianCalendar(Locale.ENGLISH);
                    c.setLenient(true);
                    c.setFirstDayOfWeek(Calendar.MONDAY);
                    // Week 1 must hold at least four days, so dates near the new year can belong
                    // to the neighbouring week year, which is the year getWeekYear reports.
                    c.setMinimalDaysInFirstWeek(4);
                    c.setTimeInMillis(d);
                    int year=c.getWeekYear();
                    int kw=c.get(Calendar.WEEK_OF_YEAR);
                    int dow;
                    switch(c.get(Calendar.DAY_OF_WEEK))
                    {
                        case Calendar.MONDAY:
                        {
                            dow=0;
                            break;
                        }
                        case Calendar.TUESDAY:
                        {
                            dow=1;
                            break;
                        }
                        case Calendar.WEDNESDAY:
                        {
                            dow=2;
                            break;
                        }
                        case Calendar.THURSDAY:
                        {
                            dow=3;
                            break;
                        }
                        case Calendar.FRIDAY:
                        {
                            dow=4;
                            break;
                        }
                        case Calendar.SATURDAY:
                        {
                            dow=5;
                            break;
                        }
                        default:
                        {
                            dow=6;
                            break;
                        }
                    }
                    // Monday maps to 0 through Saturday to 5, and Sunday takes the default 6. A
                    // Wednesday in week 15 gives 15*10+2 = 152, stored as weekyear/152.
                    int vers=kw*10+dow;
                    options.put("version",(Object)new StringBuilder(8).append(year).append('/').append(vers).toString());
                }
                if(1713132000063L<d)
                {
                    // For a routine check it is enough to know that something newer exists; the
                    // caller repeats with -1 to get the details.
                    if(date>-1L)
                    {
                        return true;
                    }
                    options.putLong("date",d);
                    // A version above 4 only sets the download flag. Otherwise the archive is
                    // requested with type 3 just to read its status and length, and a status other
                    // than 200 or a non-positive length counts as no update.
                    if(version>4)
                    {
                        options.put("download",Boolean.TRUE);
                    }
                    else
                    {
                        AbstractHttpConnection conn=sendRequest(3,"MM3-WebAssistant.zip",-2L);
                        HttpResponse response=conn.response;
                        conn.close();
                        int size;
                        if(response.hasStatusCode(200)&&(size=response.getContentLength())>0)
                        {
                            options.putInt("length",size);
                        }
                        else
                        {
                            return false;
                        }
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                throw new Exception((String)null);
            }
        }
        catch(Exception e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * On a 200 response, the old file is deleted and the body is written; if the write fails, the
     * partial file is deleted. Every path other than a successful write closes the connection and
     * throws an exception with no message.
     */
    public final void downloadUpdate()
    {
        try
        {
            AbstractHttpConnection conn=sendRequest(1,"MM3-WebAssistant.zip",-2L);
            if(conn.response.hasStatusCode(200))
            {
                File libFile=new File(appConfig.rootDir,"lib/MM3-WebAssistantUpdate.jar");
                libFile.delete();
                boolean success=true;
                try(OutputStream output=Files.newOutputStream(libFile.toPath()))
                {
                    conn.writeBody(output);
                    output.flush();
                    output.close();
                    conn.close();
                }
                catch(Exception ignored)
                {
                    success=false;
                }
                if(success)
                {
                    return;
                }
                libFile.delete();
            }
            try
            {
                conn.close();
            }
            catch(Exception ignored)
            {
            }
            throw new Exception((String)null);
        }
        catch(Exception e)
        {
            throw sneakyThrow(e);
        }
    }

    private AbstractHttpConnection sendRequest(int type,String file,long date) throws IOException
    {
        beforeRequest();
        // The host depends on the configured language. A set updateServer replaces the whole base,
        // and the file name is appended to it directly.
        String site=appConfig.isGerman()?"de.updates.example":"www.updates.example";
        // the updateServer setting names another server, e.g. one on this machine
        Url url=new Url(appConfig.updateServer!=null?appConfig.updateServer+file:new StringBuilder(100).append("https://").append(site).append("/professional/update/").append(file).toString());
        HttpRequest request=new HttpRequest(type,url);
        request.add("Host",(Serializable)url.authority);
        request.add("Accept",(Serializable)"*/*");
        request.add("Accept-Language",(Serializable)appConfig.languageCode());
        request.add("Accept-Charset",(Serializable)"ISO-8859-1");
        request.add("Cache-Control",(Serializable)"no-cache");
        request.add("Pragma",(Serializable)"no-cache");
        request.addConnection("close");
        StringBuilder sb=new StringBuilder(150).append(AssistantPage.agentInfo);
        // The User-Agent suffix depends on the date: -1 adds "0:0:", a non-negative date adds the
        // mode digit and the date, and -2 (used for archive requests) adds neither. The request
        // counters follow in every case.
        if(date==-1L)
        {
            sb.append("0:0:");
        }
        else if(date>=0L)
        {
            sb.append(appConfig.autoUpdateMode==0?'1':'4').append(':').append(date).append(':');
        }
        sb.append(ClientSession.requestCount).append(':').append(ClientSession.revalidations);
        request.add("User-Agent",(Serializable)sb.toString());
        if(2==type)
        {
            request.add("Content-Type",(Serializable)"application/x-www-form-urlencoded");
            request.setBody("major=2024&minor=160".getBytes(StandardCharsets.US_ASCII),true);
        }
        AbstractHttpConnection conn=url.isScheme(Protocol.HTTPS)?new SniHttpsConnection():new HttpClient();
        // With alternate rules on, the proxy comes from the set's script for this URL. If that
        // script is null, the set's fixed httpProxy is used instead.
        ProxyScript proxyScript=set.useAltRules?set.createScript(0):null;
        conn.handle(proxyScript!=null?proxyScript.findProxy(url):set.httpProxy,request,set);
        return conn;
    }

    /**
     * Does nothing here. It runs before each request and before the check body is read, and a
     * subclass can override it.
     */
    protected void beforeRequest()
    {
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
