/*
 * Supplies OkHttp's Platform hooks on Android by handing TLS work to socket adapters. The
 * constructor builds an ordered list of candidate adapters and keeps only those that report
 * support. configureTlsExtensions and getSelectedProtocol then pass a socket to the first kept
 * adapter whose matchesSocket accepts it, and trustManager does the same by socket factory.
 * Cleartext checks go to Android's NetworkSecurityPolicy, and certificate-chain cleaning prefers
 * the Android cleaner, falling back to the parent's. Companion.buildIfSupported creates an
 * instance only on Android with SDK 29 or later.
 */
package briravia;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class AndroidPlatform extends Platform {
  public static final Companion Companion = new Companion(null);
  /**
   * Adapters that passed isSupported at construction, kept in priority order; every lookup below
   * takes the first match, so this order decides which adapter handles a socket.
   */
  private final List<SocketAdapter> providers;

  public AndroidPlatform() {
    // The candidate order is Android10, then Play provider, Conscrypt and BouncyCastle.
    // listOfNotNull drops the Android10 entry when its buildIfSupported returns null.
    Iterable socketAdapters = CollectionsKt.listOfNotNull(new SocketAdapter[]{Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())});
    ArrayList list = new ArrayList();
    // Support is checked only once, here; an adapter filtered out now is never consulted by the
    // lookups below.
    for (Object next : socketAdapters) {
      if (((SocketAdapter) next).isSupported()) {
        list.add(next);
      }
    }
    this.providers = list;
  }

  @Override
  public void configureTlsExtensions(SSLSocket sSLSocket, String str, List list) {
    Object obj;
    Intrinsics.checkNotNullParameter(sSLSocket, "sslSocket");
    Intrinsics.checkNotNullParameter(list, "protocols");
    // Linear search for the first adapter that matches this socket; when none matches, the method
    // returns without configuring anything.
    Iterator it = this.providers.iterator();
    while (true) {
      if (!it.hasNext()) {
        obj = null;
        break;
      }
      obj = it.next();
      if (((SocketAdapter) obj).matchesSocket(sSLSocket)) {
        break;
      }
    }
    SocketAdapter socketAdapter = (SocketAdapter) obj;
    if (socketAdapter != null) {
      socketAdapter.configureTlsExtensions(sSLSocket, str, list);
    }
  }

  @Override
  public String getSelectedProtocol(SSLSocket sSLSocket) {
    Object obj;
    Intrinsics.checkNotNullParameter(sSLSocket, "sslSocket");
    Iterator it = this.providers.iterator();
    while (true) {
      if (!it.hasNext()) {
        obj = null;
        break;
      }
      obj = it.next();
      if (((SocketAdapter) obj).matchesSocket(sSLSocket)) {
        break;
      }
    }
    SocketAdapter socketAdapter = (SocketAdapter) obj;
    if (socketAdapter != null) {
      // When no adapter matches, null is returned and no protocol is reported.
      return socketAdapter.getSelectedProtocol(sSLSocket);
    }
    return null;
  }

  @Override
  public boolean isCleartextTrafficPermitted(String str) {
    Intrinsics.checkNotNullParameter(str, "hostname");
    // The decision is made per hostname and comes entirely from the system policy.
    return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(str);
  }

  @Override
  public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager x509TrustManager) {
    Intrinsics.checkNotNullParameter(x509TrustManager, "trustManager");
    CertificateChainCleaner buildCleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(x509TrustManager);
    // A null from the Android builder falls back to the parent Platform's cleaner.
    return buildCleaner == null ? super.buildCertificateChainCleaner(x509TrustManager) : buildCleaner;
  }

  @Override
  public X509TrustManager trustManager(SSLSocketFactory sSLSocketFactory) {
    Object obj;
    Intrinsics.checkNotNullParameter(sSLSocketFactory, "sslSocketFactory");
    Iterator it = this.providers.iterator();
    while (true) {
      if (!it.hasNext()) {
        obj = null;
        break;
      }
      obj = it.next();
      // Matching is by socket factory rather than by socket; null is returned when no adapter
      // claims the factory.
      if (((SocketAdapter) obj).matchesSocketFactory(sSLSocketFactory)) {
        break;
      }
    }
    SocketAdapter socketAdapter = (SocketAdapter) obj;
    if (socketAdapter != null) {
      return socketAdapter.trustManager(sSLSocketFactory);
    }
    return null;
  }

  /**
   * 안드로이드이고 OS 버전(SDK_INT)이 29 이상일 때만 true 이다.
   */
  private static final boolean alpnSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;

  /**
   * Returns a value computed once during class initialisation, so the platform and SDK level are
   * not checked again on each call.
   */
  public static final boolean isAlpnSupported() {
    return alpnSupported;
  }

  /**
   * 지원되는 경우에만 AndroidPlatform 객체를 만들어 리턴한다.
   */
  public static final class Companion {
    public final Platform buildIfSupported() {
      // Returns null on unsupported platforms, so callers must handle having no platform.
      return this.isSupported() ? new AndroidPlatform() : null;
    }

    public final boolean isSupported() {
      return AndroidPlatform.isAlpnSupported();
    }

    private Companion() {
    }

    /**
     * The marker parameter is ignored; this overload lets the static Companion field be built with
     * null.
     */
    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
