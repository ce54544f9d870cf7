/*
 * Evaluates a compiled proxy auto-config script for one URL and turns its answer into a CacheEntry
 * holding an upstream host and port. findProxy writes the URL text and host into the instance's
 * single bindings map, runs the script in its context and parses the first entry of the result.
 * Because every call writes to that one map, calls on one instance must not overlap.
 */
package unnamed;

import javax.script.CompiledScript;
import javax.script.ScriptContext;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;

public final class ProxyScript {

 private final int defaultPort;
 private final CompiledScript script;
 private final SimpleBindings bindings=new SimpleBindings();
 private final SimpleScriptContext scriptContext=new SimpleScriptContext();
 ProxyScript(int defaultPort,CompiledScript script){
  this.defaultPort=defaultPort;
  this.script=script;
  scriptContext.setBindings(bindings,ScriptContext.ENGINE_SCOPE);
 }


 public final CacheEntry findProxy(final Url url){
  try{
   bindings.put("mm3URL",url.toString());
   bindings.put("mm3Host",url.host);
   final String result;
   final int index;
   // Only the first entry of a list such as "PROXY a:1; DIRECT" is used.
   if((result=script.eval(scriptContext).toString().split(";")[0].trim()).startsWith("DIRECT")) return(null);
   if(result.startsWith("PROXY")){
    if((index=result.lastIndexOf(':'))!=-1)
     return(new CacheEntry(result.substring(6,index).trim(),Integer.parseInt(result.substring(index+1).trim())));
    // With no colon, the port falls back to the default port of the URL's scheme.
    return(new CacheEntry(result.substring(6).trim(),url.scheme.defaultPort));}
   if(result.startsWith("SOCKS")) System.err.println("WebAssistant not support SOCKS: "+result);
   else System.err.println("Unknown proxy script result: "+result);
  }catch(final Exception e){e.printStackTrace();}
  return(null);}


}
