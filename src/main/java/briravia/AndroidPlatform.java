package briravia;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import internal.Checks;
import internal.ConstructorMarker;

import sockets.AndroidSocketAdapter;
import sockets.CertificateChainCleanerFactory;
import sockets.ConscryptSupport;
import sockets.DeferredSocketAdapter;
import sockets.Jdk8Support;
import sockets.Jdk9Support;
import sockets.SocketAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import collections.ListUtils;
import certificates.CertificateChainCleaner;

/**
 * Android platform that hands TLS work to the first supported socket adapter that claims a given
 * socket or factory.
 */
public final class AndroidPlatform extends Platform {
  public static final Companion Companion = new Companion(null);
  private final List<SocketAdapter> providers;

  public AndroidPlatform() {
    // Order matters, because every lookup below takes the first match. The native Android adapter
    // is tried before the deferred ones.
    Iterable socketAdapters = ListUtils.listOf(new SocketAdapter[]{AndroidSocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(Jdk9Support.INSTANCE.buildIfSupported()), new DeferredSocketAdapter(ConscryptSupport.INSTANCE.buildIfSupported()), new DeferredSocketAdapter(Jdk8Support.INSTANCE.buildIfSupported())});
    ArrayList list = new ArrayList();
    // Unsupported adapters are dropped here once, so later lookups never see them. If none is
    // supported, every lookup finds nothing.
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
    Checks.checkParam(sSLSocket, "sslSocket");
    Checks.checkParam(list, "protocols");
    // If no adapter matches the socket, TLS extensions are left unconfigured and no error is
    // raised.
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
    Checks.checkParam(sSLSocket, "sslSocket");
    // Returns null when no adapter matches the socket.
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
      return socketAdapter.getSelectedProtocol(sSLSocket);
    }
    return null;
  }

  @Override
  public boolean isCleartextTrafficPermitted(String str) {
    Checks.checkParam(str, "hostname");
    return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(str);
  }

  @Override
  public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager x509TrustManager) {
    Checks.checkParam(x509TrustManager, "trustManager");
    // A null from the factory falls back to the base Platform cleaner.
    CertificateChainCleaner buildCleaner = CertificateChainCleanerFactory.INSTANCE.build(x509TrustManager);
    return buildCleaner == null ? super.buildCertificateChainCleaner(x509TrustManager) : buildCleaner;
  }

  @Override
  public X509TrustManager trustManager(SSLSocketFactory sSLSocketFactory) throws IllegalAccessException {
    Object obj;
    Checks.checkParam(sSLSocketFactory, "sslSocketFactory");
    // Returns null when no adapter recognises the factory.
    Iterator it = this.providers.iterator();
    while (true) {
      if (!it.hasNext()) {
        obj = null;
        break;
      }
      obj = it.next();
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

  public static final boolean isAlpnSupported() {
    return alpnSupported;
  }

  /**
   * 지원되는 경우에만 AndroidPlatform 객체를 만들어 리턴한다.
   */
  public static final class Companion {
    public final Platform buildIfSupported() {
      return this.isSupported() ? new AndroidPlatform() : null;
    }

    public final boolean isSupported() {
      return AndroidPlatform.isAlpnSupported();
    }

    private Companion() {
    }

    /**
     * The marker argument is ignored, and the Companion field passes null.
     */
    public Companion(ConstructorMarker constructorMarker) {
      this();
    }
  }
}
