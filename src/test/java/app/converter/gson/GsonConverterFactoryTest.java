/*
 * Tests the project's GsonConverterFactory over a real HTTP round trip. serve starts a JDK
 * HttpServer on a free loopback port. The server records the request body and Content-Type and
 * answers with a fixed reply. serve then builds a Retrofit Service on that server with the factory
 * under test. Each test asserts what went out and what came back, and the @After hook stops the
 * server the test started.
 */
package app.converter.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GsonConverterFactoryTest {
    /**
     * Gson reads these package-private fields directly, and the expected request JSON lists them
     * in declaration order.
     */
    static class Member { String name; int age; }

    interface Service { @POST("echo") Call<Member> send(@Body Member member); }

    private HttpServer server;
    private String received;
    private String contentType;

    private Service serve(String reply, GsonConverterFactory factory) throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // These fields are set on the server's thread and read only after the synchronous
            // execute() has returned.
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the response so the client's call can complete.
            exchange.close();
        });
        server.start();
        return new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(factory).build().create(Service.class);
    }

    @After
    public void stop() { server.stop(0); }

    @Test
    public void sendsAndReadsJsonBodies() throws IOException {
        Member member = new Member();
        member.name = "Ann";
        member.age = 30;
        // The reply differs from the request, so the body assertions show the response was parsed,
        // not echoed.
        Response<Member> response = serve("{\"name\":\"Bo\",\"age\":41}", GsonConverterFactory.createDefault()).send(member).execute();
        assertEquals("{\"name\":\"Ann\",\"age\":30}", received);
        // Checks the content type the factory gives request bodies.
        assertEquals("application/json; charset=UTF-8", contentType);
        assertEquals("Bo", response.body().name);
        assertEquals(41, response.body().age);
    }

    /**
     * Gson's lenient mode alone would accept the second top-level value, so this expects the
     * converter to reject it during execute().
     */
    @Test(expected = JsonIOException.class)
    public void rejectsTrailingContentEvenWhenLenient() throws IOException {
        // A lenient reader lets the second value through to the converter's own end-of-document check.
        serve("{\"name\":\"Bo\"} {}", GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .send(new Member()).execute();
    }
}
