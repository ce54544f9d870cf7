/*
 * Wraps the platform's default X509 trust manager and remembers the last certificate chain a
 * server presented. Every trust check is passed on to the default manager. checkServerTrusted
 * stores the chain before validating it, so the chain is kept even when validation then throws.
 * getAcceptedIssuers returns that stored chain, which is null until a server check has run.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CertCollectingTrustManager implements X509TrustManager{
 private Object owner;
 private X509Certificate[] serverChain;

 CertCollectingTrustManager(final Object owner){
  this.owner=owner;
  serverChain=null;}

 @Override
 public final void checkServerTrusted(final X509Certificate[] chain,final String authType) throws CertificateException{
  serverChain=chain;
  defaultTrustManager().checkServerTrusted(chain,authType);}
 @Override
 public final void checkClientTrusted(final X509Certificate[] chain,final String authType) throws CertificateException{
  defaultTrustManager().checkClientTrusted(chain,authType);}

 /**
  * Builds and initializes a new factory on every call. A null KeyStore makes the factory load the
  * platform's default trust store, and the first X509TrustManager it yields is used. A lookup
  * failure is rethrown as a CertificateException.
  */
 private static X509TrustManager defaultTrustManager() throws CertificateException{
  try{
   final TrustManagerFactory factory=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
   factory.init((KeyStore)null);
   for(final TrustManager manager:factory.getTrustManagers()){
    if(manager instanceof X509TrustManager) return((X509TrustManager)manager);}
  }catch(final GeneralSecurityException e){throw new CertificateException(e);}
  throw new CertificateException("No default X509TrustManager");}
 @Override
 public final X509Certificate[] getAcceptedIssuers(){
  return(serverChain);}
}
