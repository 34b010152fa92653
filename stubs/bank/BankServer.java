// Stand-in for the bank's token API: claims, activation codes, bind, and issuing token messages.
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BankServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Bank stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BankServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status;
        String body = "";
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            Map<String, String> form = parse(post ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    : ex.getRequestURI().getRawQuery());
            if (post && path.equals("/claims")) {
                status = has(form, "claimType", "claimValue", "version") ? newCode(form.get("claimValue")) : 400;
            } else if (post && path.equals("/activation-codes")) {
                String phone = form.get("phoneNumber");
                status = has(form, "id", "phoneNumber", "version") && codes.containsKey(phone) ? newCode(phone) : 400;
            } else if (post && path.equals("/bind")) {
                String phone = form.get("phoneNumber");
                if (has(form, "id", "phoneNumber", "deviceId", "activationCode", "version")
                        && form.get("activationCode").equals(codes.get(phone))) {
                    byte[] key = random(32);
                    keys.put(phone, key);
                    body = "{\"secretKey\":\"" + Base64.getUrlEncoder().encodeToString(key) + "\"}";
                    ex.getResponseHeaders().set("Content-Type", "application/json");
                    status = 200;
                } else {
                    status = 400;
                }
            } else if (path.equals("/issue")) {
                body = issue(form.get("phone"), form.get("card"), form.get("pass"));
                status = body == null ? 400 : 200;
            } else {
                status = 500;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static int newCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("Activation code for " + phone + ": " + code);
        return 200;
    }

    /** Builds, encrypts and prints one token message; null when the request is not valid. */
    private static String issue(String phone, String card, String pass) throws Exception {
        byte[] key = phone == null ? null : keys.get(phone);
        if (key == null || card == null || !card.matches("\\d{16}") || !("01".equals(pass) || "02".equals(pass))) {
            return null;
        }
        byte[] secret = random(20);
        String message = tokenMessage(key, card, Integer.parseInt(pass), secret);
        String text = message.substring(0, 120) + "\n" + message.substring(120) + "\n" + hex(secret) + "\n";
        System.out.print("Token " + card + "-" + pass + " for " + phone + ":\n" + text);
        return text;
    }

    /** The 128 hex characters of a token message, laid out as the README gives it. */
    public static String tokenMessage(byte[] key, String card, int pass, byte[] secret) throws Exception {
        ByteBuffer plain = ByteBuffer.allocate(41);
        plain.put((byte) 1).put(new byte[4]).put((byte) pass).put((byte) 6).put((byte) 30)
                .put((byte) 0).put(secret);
        for (int i = 0; i < 16; i += 2) {
            plain.put((byte) ((card.charAt(i) - '0') << 4 | (card.charAt(i + 1) - '0')));
        }
        CRC32 crc = new CRC32();
        crc.update(plain.array(), 0, 37);
        plain.putInt((int) crc.getValue());

        byte[] iv = random(16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return hex(iv) + hex(cipher.doFinal(plain.array()));
    }

    private static boolean has(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
