/*
 * Acts as the key manager for TLS server sockets, presenting per-host certificates under a
 * three-level chain of root, intermediate and site certificates. The constructor either loads the
 * three keys from a JKS store under the data directory or generates them, saves them and writes
 * the root certificate as a PEM file. During a handshake chooseServerAlias picks an alias from the
 * shared portAliases map by the remote port. getCertificateChain turns that alias into a cached
 * site certificate for its host part, and getPrivateKey returns the one site key that every site
 * certificate carries.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.X509KeyManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.IPAddress;

/* ------------------------------------------------------------------------ */
/**
 * The CertificateKeyManager class implements an X509KeyManager that issues
 * certificates signed by a locally generated CA for secure proxy listening
 * server sockets
 */
/* ------------------------------------------------------------------------ */

public final class CertificateKeyManager implements X509KeyManager
{
   /* ------------------------------------------------------------------------ */
   /**
    * Builds certificate chain and issues replacement certificates on-demand
    */

   public CertificateKeyManager()
   {
      try
      {
         // Certificates at all three levels are signed with SHA-256 and RSA through the provider
         // registered under the name BC, which must be present for the build calls to succeed.
         this.signerBuilder = new JcaContentSignerBuilder("SHA256WithRSA").setProvider("BC");
         this.certConverter = new JcaX509CertificateConverter().setProvider("BC");
         // The root name is the issuer of the intermediate and the intermediate name the issuer of
         // every site certificate. The site name is the subject of all site certificates, so only
         // the subject alternative name differs per host.
         final String ROOT = "O=MM3-WebAssistant,CN=MM3-WebAssistant CA Root,OU=vendor-site.example"; //$NON-NLS-1$
         final X500Name rootName = new X500Name(ROOT);
         final String INTER = "O=MM3-WebAssistant,CN=MM3-WebAssistant CA Intermediate,OU=vendor-site.example"; //$NON-NLS-1$
         this.intermediateName = new X500Name(INTER);
         final String SITE = "O=MM3-WebAssistant,CN=cert-host.example,OU=vendor-site.example"; //$NON-NLS-1$
         this.siteName = new X500Name(SITE);
         // validity dates are derived from 04:00 GMT on January 1st of the current year
         final GregorianCalendar calendar = new GregorianCalendar();
         calendar.setFirstDayOfWeek(java.util.Calendar.MONDAY);
         calendar.setMinimalDaysInFirstWeek(4);
         calendar.setLenient(true);
         calendar.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
         calendar.set(Calendar.MONTH, 0);
         calendar.set(Calendar.DAY_OF_MONTH, 1);
         calendar.set(Calendar.HOUR_OF_DAY, 4);
         calendar.set(Calendar.MINUTE, 0);
         calendar.set(Calendar.SECOND, 0);
         calendar.set(Calendar.MILLISECOND, 0);
         // Forces the calendar to recompute its time from the fields just set, so the get and add
         // calls below start from January 1st 04:00 GMT.
         calendar.getTimeInMillis();
         // The year becomes the intermediate's serial number, so a rebuilt intermediate gets a
         // different serial each calendar year.
         final int SERIAL = calendar.get(Calendar.YEAR);
         calendar.add(Calendar.HOUR_OF_DAY, -48); // root valid from 48 hours before
         final Date ROOTSTART = calendar.getTime();
         calendar.add(Calendar.HOUR_OF_DAY, 4); // intermediate valid from 44 hours before
         final Date STARTAT = calendar.getTime();
         calendar.add(Calendar.HOUR_OF_DAY, 4); // site certificates valid from 40 hours before
         this.validFrom = calendar.getTime();
         // Worked through for year Y: ROOTSTART is Dec 30 of Y-1 at 04:00, STARTAT 08:00 and
         // validFrom 12:00 that day. Adding 72 hours gives Jan 2 of Y at 12:00, and 24 months more
         // gives ROOTEND, Jan 2 of Y+2 at 12:00.
         calendar.add(Calendar.HOUR_OF_DAY, 72);
         calendar.add(Calendar.MONTH, 24); // intermediate valid for 2 years
         final Date ROOTEND = calendar.getTime();
         calendar.add(Calendar.HOUR_OF_DAY, -4); // site certificates expire 4 hours before the intermediate
         // validUntil is Jan 2 of Y+2 at 08:00; it and validFrom are shared by every site
         // certificate this instance issues.
         this.validUntil = calendar.getTime();
         // The same password protects the store file and each of its three key entries.
         final char[] PASSWORD = "MM3-WebAssistant".toCharArray(); //$NON-NLS-1$
         final KeyStore keyStore = KeyStore.getInstance("JKS"); //$NON-NLS-1$
         final File parentDir = new File(AppConfig.INSTANCE.dataDir, "config/certificate/"); //$NON-NLS-1$
         File keyFile = new File(parentDir, "MM3-WebAssistant.jks"); //$NON-NLS-1$
         X509Certificate siteCert;
         // An existing store means all three keys are reused; otherwise new keys and certificates
         // are generated and saved.
         if (keyFile.isFile())
         {
            try (InputStream in = Files.newInputStream(keyFile.toPath()))
            {
               keyStore.load(in, PASSWORD);
            }
            // Aliases ending in 0, 1 and 2 hold the root, intermediate and site entries, the same
            // names the generation branch writes.
            this.rootCert = (X509Certificate)keyStore.getCertificate("MM3-WebAssistant-0"); //$NON-NLS-1$
            this.rootKey = (PrivateKey)keyStore.getKey("MM3-WebAssistant-0", PASSWORD); //$NON-NLS-1$
            this.rootPublicKey = rootCert.getPublicKey();
            this.intermediateCert = (X509Certificate)keyStore.getCertificate("MM3-WebAssistant-1"); //$NON-NLS-1$
            this.intermediateKey = (PrivateKey)keyStore.getKey("MM3-WebAssistant-1", PASSWORD); //$NON-NLS-1$
            this.intermediatePublicKey = this.intermediateCert.getPublicKey();
            // The stored intermediate certificate is replaced by one rebuilt from the loaded keys
            // with the current year's serial and dates. Its validity therefore follows the current
            // year while the keys stay the same; this second assignment is why intermediateCert is
            // not final.
            final X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(rootName, BigInteger.valueOf(SERIAL), STARTAT, ROOTEND, this.intermediateName, this.intermediatePublicKey);
            certBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
            this.intermediateCert = this.certConverter.getCertificate(certBuilder.build(this.signerBuilder.build(this.rootKey)));
            // Only the public key of the stored site certificate is kept; chains handed out use
            // site certificates issued by getCertificateChain.
            siteCert = (X509Certificate)keyStore.getCertificate("MM3-WebAssistant-2"); //$NON-NLS-1$
            this.siteKey = (PrivateKey)keyStore.getKey("MM3-WebAssistant-2", PASSWORD); //$NON-NLS-1$
            this.sitePublicKey = siteCert.getPublicKey();
         }
         else
         {
            parentDir.mkdirs();
            final KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
            // A new 2048-bit RSA pair is made for each level, and nothing is reused between root,
            // intermediate and site.
            keyGenerator.initialize(2048);
            KeyPair keyPair = keyGenerator.generateKeyPair(); // generate root key
            this.rootPublicKey = keyPair.getPublic();
            this.rootKey = keyPair.getPrivate();
            // Continuing from validUntil, Jan 2 of Y+2 at 08:00, adding 8 hours and 98 years makes
            // the root expire on Jan 2 of Y+100 at 16:00.
            calendar.add(Calendar.HOUR_OF_DAY, 8); // root valid for about 100 years
            calendar.add(Calendar.MONTH, 12 * 98);
			// Issuer and subject are both the root name, and the serial is zero.
			X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(rootName, BigInteger.ZERO, ROOTSTART, calendar.getTime(), rootName, this.rootPublicKey); // self-signed
            // Path length 1 lets the root sign one CA level below it, the intermediate.
            certBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(1));
            this.rootCert = this.certConverter.getCertificate(certBuilder.build(this.signerBuilder.build(this.rootKey)));
            keyGenerator.initialize(2048); // generate CA key
            keyPair = keyGenerator.generateKeyPair();
            this.intermediatePublicKey = keyPair.getPublic();
            this.intermediateKey = keyPair.getPrivate();
            certBuilder = new JcaX509v3CertificateBuilder(rootName, BigInteger.valueOf(SERIAL), STARTAT, ROOTEND, this.intermediateName, this.intermediatePublicKey);
            // Path length 0 lets the intermediate sign only end-entity certificates.
            certBuilder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
            this.intermediateCert = this.certConverter.getCertificate(certBuilder.build(this.signerBuilder.build(this.rootKey))); // sign with root key
            keyGenerator.initialize(2048); // generate server key
            keyPair = keyGenerator.generateKeyPair();
            this.sitePublicKey = keyPair.getPublic();
            this.siteKey = keyPair.getPrivate();
            // A site certificate for a fixed host is issued so the site key entry has a chain,
            // which setKeyEntry needs for a private key.
            siteCert = this.issueSiteCertificate("www.cert-host.example");
            // A null stream initialises an empty store; KeyStore methods fail on a store that was
            // never loaded.
            keyStore.load(null, PASSWORD);
            keyStore.setKeyEntry( "MM3-WebAssistant-0", this.rootKey, PASSWORD, new X509Certificate[] { this.rootCert } ); //$NON-NLS-1$
            keyStore.setKeyEntry( "MM3-WebAssistant-1", this.intermediateKey, PASSWORD, new X509Certificate[] { this.intermediateCert } ); //$NON-NLS-1$
            keyStore.setKeyEntry( "MM3-WebAssistant-2", this.siteKey, PASSWORD, new X509Certificate[] { siteCert } ); //$NON-NLS-1$
            try (OutputStream out = new FileOutputStream(keyFile))
            {
               keyStore.store(out, PASSWORD);
            }
            // Writes only the root certificate in PEM form, its DER bytes as one unwrapped Base64
            // line between the markers, next to the store file. This happens only when keys are
            // generated.
            StringBuilder buffer = new StringBuilder(900);
            buffer.append("-----BEGIN CERTIFICATE-----\n") //$NON-NLS-1$
                  .append(Base64.getEncoder().encodeToString(this.rootCert.getEncoded()))
                  .append("\n-----END CERTIFICATE-----\n"); //$NON-NLS-1$
            keyFile = new File(parentDir, "MM3-WebAssistant.cer"); //$NON-NLS-1$
            Files.write(keyFile.toPath(), buffer.toString().getBytes(StandardCharsets.US_ASCII));
         }
      }
      catch (final RuntimeException ignored) { throw ignored; }
      catch (final Exception e) { throw CertificateKeyManager.<RuntimeException>rethrow(e); }
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final String chooseClientAlias(final String keyTypes[], final Principal principals[], final Socket socket)
   {
      return null; // client authentication is not supported
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final String chooseServerAlias(final String type, final Principal principals[], final Socket socket)
   {
      // Only RSA requests get an alias. The entry for the socket's remote port is removed as it is
      // read, so each registration serves one handshake.
      if (("RSA").equals(type)) //$NON-NLS-1$
      {
         // alias registered for the client port, else the default alias
         String result = portAliases.remove(Integer.valueOf(socket.getPort()));
         // Without a registration getCertificateChain drops the :8081 part and issues a
         // certificate for the IP address 127.0.0.1.
         if (result == null) result = "127.0.0.1:8081"; //$NON-NLS-1$
         return result;
      }
      return null;
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final String[] getClientAliases(final String keyType, final Principal issuers[])
   {
      return null; // client authentication is not supported
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final String[] getServerAliases(final String type, final Principal issuers[])
   {
      // No aliases are listed; server aliases come only from chooseServerAlias.
      return null;
   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final X509Certificate[] getCertificateChain(String alias)
   {
      // The lock covers both the cache and issueSiteCertificate, which increments serialCounter,
      // so concurrent handshakes for one host share a single certificate.
      synchronized (this.certCache)
      {
         try
         {
            final int pos = alias.lastIndexOf(':');
            if (pos != -1) alias = alias.substring(0, pos);
            X509Certificate certificate = this.certCache.get(alias);
            // Each host gets one certificate for the lifetime of this instance, and later
            // handshakes reuse it.
            if (certificate == null) // issue site certificate
            {
               certificate = this.issueSiteCertificate(alias);
               this.certCache.put(alias, certificate);
            }
            return new X509Certificate[] { certificate, this.intermediateCert, this.rootCert };
         }
         catch (final Exception e)
         {
            // A null alias also ends here, through the exception from lastIndexOf, and yields
            // null.
            return null; // error signing site cert: do not log
         }
      }

   }

   /* ------------------------------------------------------------------------ */
   /** {@inheritDoc} */

   @Override
   public final PrivateKey getPrivateKey(final String alias)
   {
      // Every non-null alias maps to the same key, because every site certificate is built on
      // sitePublicKey.
      if (alias != null)
         return this.siteKey;
      return null; // no certificate available for specified alias
   }

   /* ------------------------------------------------------------------------ */
   /**
    * Issues a site certificate signed by the intermediate CA
    *
    * @param dNS  host name to put in the subject alternative name
    * @return  the new site certificate
    */

   private X509Certificate issueSiteCertificate(final String dNS) throws Exception
   {
      // Serials count up from the time in milliseconds when this instance was created. Field
      // initialisers run before the constructor body, so the counter is set when the constructor
      // issues its first certificate.
      final long serial = this.serialCounter++;
      // Issuer, subject and validity are the same for every site certificate; only the serial and
      // the alternative name differ.
      final X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(this.intermediateName, BigInteger.valueOf(serial), this.validFrom, this.validUntil, this.siteName, this.sitePublicKey);
      final GeneralName name = IPAddress.isValid(dNS) ? new GeneralName(GeneralName.iPAddress, dNS) : new GeneralName(GeneralName.dNSName, dNS);
      final GeneralNames names = new GeneralNames(name);
      certBuilder.addExtension(Extension.subjectAlternativeName, false, names);
      // Signed with the intermediate key, matching the issuer name above.
      return this.certConverter.getCertificate(certBuilder.build(this.signerBuilder.build(this.intermediateKey)));
   }

   /* ------------------------------------------------------------------------ */
   /**
    * Rethrows any exception without wrapping it
    */

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
   {
      // Type erasure makes the cast unchecked, so the Throwable is thrown as it is while the
      // compiler treats it as T.
      throw (T)thrown;
   }

   /* ================================ fields ================================ */

   public static final Map<Integer,String> portAliases = Collections.synchronizedMap(new HashMap<>());

   /* ================================ fields ================================ */

   private final JcaContentSignerBuilder   signerBuilder;
   private final JcaX509CertificateConverter certConverter;
   private final X500Name                  intermediateName;
   private final X500Name                  siteName;
   private final Date                      validFrom;
   private final Date                      validUntil;
   private final X509Certificate           rootCert;
   private X509Certificate                 intermediateCert;
   private final PrivateKey                rootKey;
   private final PrivateKey                intermediateKey;
   private final PrivateKey                siteKey;
   private final PublicKey                 rootPublicKey;
   private final PublicKey                 intermediatePublicKey;
   private final PublicKey                 sitePublicKey;
   /**
    * Site certificates by host name, guarded by synchronizing on this map in getCertificateChain.
    */
   private final HashMap<String,X509Certificate> certCache = new HashMap<>();
   /**
    * Next site serial, taken and incremented inside the certCache lock or by the constructor.
    */
   private long                            serialCounter = System.currentTimeMillis();
}

/* ########################################################################## */
