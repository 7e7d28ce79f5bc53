// Stands in for the app's HTTP API (api/NAME.php on the app's own server, which can't be had here):
// a small working replacement, plain Java 17, on loopback; state in memory, users seeded from users.tsv beside it.
// Start from the project root: java stubs/api/server/ApiServer.java [port]   (8080 is the port AppConfig points at)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    static final String REQUEST_ID = "wlr-7f3a9c"; // AppConfig.getSecretId()
    static final BigDecimal PRICE = new BigDecimal("0.25"); // per number
    static final List<String> DIRTY_WORDS = List.of("scam", "lottery", "jackpot");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Account {
        final Map<String, String> info = new LinkedHashMap<>();
        BigDecimal balance;
        final Map<String, String> senderIds = new LinkedHashMap<>();
        final List<Map<String, String>> sent = new ArrayList<>();
        final List<Map<String, String>> statement = new ArrayList<>();
    }

    final Map<String, Account> users = new LinkedHashMap<>();
    int transactions;

    public static HttpServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        List<String> lines = Files.readAllLines(Path.of("stubs/api/server/users.tsv"));
        String[] columns = lines.get(0).substring(1).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Account a = new Account();
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("balance")) {
                    a.balance = new BigDecimal(values[i]);
                } else if (columns[i].equals("senderids")) {
                    for (String id : values[i].split(",")) {
                        if (!id.isEmpty()) a.senderIds.put(id.split(":")[0], id.split(":")[1]);
                    }
                } else {
                    a.info.put(columns[i], values[i]);
                }
            }
            api.users.put(a.info.get("mobile"), a);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", api::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("API replacement on http://127.0.0.1:" + port + "/api/");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        String name = exchange.getRequestURI().getPath().replaceAll("^/api/|\\.php$", "");
        String answer = answer(name, form);
        byte[] body = (answer == null ? "no such api" : answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String name, Map<String, String> p) {
        Account a = users.get(p.getOrDefault("mobile", ""));
        boolean passwordOk = a != null && a.info.get("password").equals(p.get("password"));
        if (name.equals("getuserupdate")) {
            if (a == null) return "incorrect_username";
            if (!passwordOk) return "password_changed";
            Map<String, String> user = new LinkedHashMap<>(a.info);
            user.put("balance", money(a.balance));
            return json(List.of(user));
        }
        if (!passwordOk) return "0";
        if (List.of("getsenderids", "addsenderid", "sendmsg", "sendbulkmsg").contains(name)
                && !REQUEST_ID.equals(p.get("requestid"))) return "invalid_request";
        switch (name) {
            case "getsenderids":
                List<Map<String, String>> ids = new ArrayList<>();
                a.senderIds.forEach((id, status) -> ids.add(Map.of("senderid", id, "idstatus", status)));
                return json(ids);
            case "addsenderid":
                String id = p.getOrDefault("senderid", "").trim().toUpperCase();
                if (!id.matches("[A-Z]{6}")) return "A sender ID must be six letters";
                if (id.equals("MSGRVL") || users.values().stream().anyMatch(u -> u.senderIds.containsKey(id))) {
                    return "Sender ID " + id + " is already taken";
                }
                a.senderIds.put(id, "pending");
                return "Sender ID " + id + " requested; you can use it once it is approved";
            case "sendmsg":
            case "sendbulkmsg":
                return send(a, p.getOrDefault("senderid", ""), p.getOrDefault("tonum", ""), p.getOrDefault("message", ""));
            case "getsentmsgs":
                return json(a.sent);
            case "getstatement":
                return json(a.statement);
            case "sendmoney":
                return sendMoney(a, users.get(p.getOrDefault("to_num", "")), p.getOrDefault("amount", ""));
            default:
                return null;
        }
    }

    String send(Account a, String senderId, String toNum, String message) {
        if (!senderId.equals("MSGRVL") && !"approved".equals(a.senderIds.get(senderId))) return "invalid_sender_id";
        if (Arrays.stream(message.toLowerCase().split("\\W+")).anyMatch(DIRTY_WORDS::contains)) return "dirty_msg";
        List<String> numbers = Arrays.stream(toNum.split(",")).map(String::trim).filter(n -> !n.isEmpty()).toList();
        BigDecimal cost = PRICE.multiply(BigDecimal.valueOf(numbers.size()));
        if (cost.compareTo(a.balance) > 0) {
            return "Insufficient balance: " + numbers.size() + " message(s) cost " + money(cost);
        }
        a.balance = a.balance.subtract(cost);
        String now = LocalDateTime.now().format(TIME);
        for (String number : numbers) {
            a.sent.add(Map.of("senderid", senderId, "receivernumber", number, "datetime", now, "message", message));
        }
        record(a, "SMS to " + numbers.size() + " number(s) from " + senderId, BigDecimal.ZERO, cost);
        return "message_submitted";
    }

    String sendMoney(Account from, Account to, String amountText) {
        if (to == null || to == from) return "Enter the mobile number of another user";
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText.trim());
        } catch (NumberFormatException e) {
            return "Enter a valid amount";
        }
        if (amount.signum() <= 0) return "The amount must be above 0";
        if (amount.compareTo(from.balance) > 0) return "Insufficient balance: you have " + money(from.balance);
        from.balance = from.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        record(from, "Transfer to " + to.info.get("mobile"), BigDecimal.ZERO, amount);
        record(to, "Transfer from " + from.info.get("mobile"), amount, BigDecimal.ZERO);
        return "Transferred " + money(amount) + " to " + to.info.get("firstname") + " (" + to.info.get("mobile") + ")";
    }

    void record(Account a, String narration, BigDecimal credit, BigDecimal debit) {
        a.statement.add(Map.of("transaction_id", "TXN" + (1000 + ++transactions), "narration", narration,
                "credit", money(credit), "debit", money(debit), "date", LocalDateTime.now().format(TIME)));
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String json(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            b.append(b.length() > 1 ? ",{" : "{");
            row.forEach((k, v) -> b.append(b.charAt(b.length() - 1) == '{' ? "" : ",").append(quote(k)).append(':').append(quote(v)));
            b.append('}');
        }
        return b.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
