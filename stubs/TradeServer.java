/*
 * TradeServer: a stand-in for the trading server, which cannot be had here. It serves the client
 * (package tradeapp) from the data files in its data directory, so the client can be run and
 * tested: log in, market watch quotes and indices, sector/market boards, market by order/price,
 * graphs and price history, top 25, portfolio and net equity. Orders are not taken yet (an order
 * is answered with a reject); the order book below is where they will go.
 *
 * Run from the repository root:   java stubs/TradeServer.java <port> [dataDir]   (dataDir: stubs)
 * It listens on 127.0.0.1 only, one thread per client. The client finds it through
 * settings/ServerName.inf (line 1 host, line 2 port).
 *
 * Data files (one record a line, fields separated by '|', '#' starts a comment):
 *   users.txt     user|password|pin|type C/N|name|default account|account modes|show all messages Y/N
 *   accounts.txt  client id|client code|holder|cash|users who may trade it
 *   holdings.txt  client id|symbol|quantity|average cost
 *   companies.txt symbol|name|sector|indexes|spot Y/N
 *   quotes.txt    symbol|type|prev close|last|last vol|buy vol|buy|sell|sell vol|high|low|total vol|avg|time
 *   indices.txt   index|previous close
 *   history.txt   symbol|date|open|high|low|close|volume
 *   intraday.txt  symbol|type|time|open|high|low|close|volume
 *   server.txt    marketState=..., info=the eleven server information fields
 *
 * Client -> server. The client mixes raw text and DataOutputStream.writeUTF frames on one socket:
 * raw text starts with a printable character and ends with '$' or '*' (several may come in one
 * write); a frame starts with its 2-byte length (first byte < 0x20). A frame holds either
 * CipherHelper output (Base64 of DESede/ECB/PKCS5Padding, key "DESEDE_KEY_PLACEHOLDER__") or
 * plain text.
 *   ~LOGIN|user|encrypted password|$        ~SESSION|token|$ (binds a market watch connection)
 *   ~LOGOUT|$                               ~INDEXREQUEST|$
 *   SYMBOLREQ|S1,S2,|T1,T2,|$               ONESYMBOLREQ|SYM|TYPE|$
 *   C| SYM|TYPE | |TYPE |row*  (row cleared: unsubscribe)
 *   ~SYMBOLS|SECTOR|name$  ~SYMBOLS|INDEX|name$  ~SYMBOLS|Gainers|By Price|$ (By Percentage,
 *     Losers) ~SYMBOLS|VOLUMELEADERS|0|99999$ (last price range)  ~SYMBOLS|Spot||$  |Cap||$  |Floor||$
 *   ~ONESYMBOLREQMBO|SYM|TYPE|MBO$ or |MBP$    P1|SYM|TYPE (frame)
 *   P0|account (net equity, encrypted frame)   S0|account (portfolio, encrypted frame)
 *   ~OUTSTANDING|ALL|||||||$   ~TLOG|0|$   ~TOP25|$   ~HISTORY|SYM|$   ~PRICEHISTORY|SYM|$
 *   ~PNF|SYM|$   ~INTRADAY|SYM|TYPE|$   O00|clientId|symbol|side|market|qty|price|-|NOR|* (encrypted)
 *
 * Server -> client: one message per line (UTF-8, '\n'):
 *   ~LOGIN|FAIL|message
 *   ~LOGIN|OK|user|userType|clientCode|clientId|clientName|customerNo|modes|expectedPin|marketState|
 *     showAll|sessionToken|clientId,clientCode,name;...|server info (11 '|'-separated fields)
 *   ~FORCEDLOGOUT|                       (the same user logged in elsewhere)
 *   ~QUOTE|SYM|TYPE|prevClose|last|buyVol|buy|sell|sellVol|totalVol|dir|time|avg|high|low|change|flag|lastVol
 *     (the market watch columns 2..16; dir is an arrow, flag U = at the upper lock, L = lower lock)
 *   ~INDEX|advancers|decliners|unchanged|time|NAME|current|volume|value|high|low|change|NAME|...
 *   ~SYMBOLS|SYM,TYPE,company name|...   (followed by the ~QUOTE of each)
 *   ~MBO|SYM|TYPE|last|prevClose|change|price,volume,orderRef;...|price,volume,orderRef;...
 *   ~MBP|SYM|TYPE|last|upperLock|lowerLock|orders,volume,price;...|orders,volume,price;...
 *   ~HISTORY|SYM|start|end|high|low|date|high|low|open|close|volume|...   (also ~PRICEHISTORY, ~PNF;
 *   ~INTRADAY the same with the bar times as dates)
 *   ~TOP25|sym,volume,last,change|...
 *   ~PORTFOLIO|account|sym,qty,avgCost,mktPrice,value,gain|...    or ~PORTFOLIO|account|ERROR|message
 *   ~NETEQUITY|account|cash|holdingsValue|exposure|netEquity|margin%   or ~NETEQUITY|account|ERROR|message
 *   ~ATRISK|account,name,netEquity,margin%|...   (after a dealer's login, accounts under 30% margin)
 *   ~OUTSTANDING|symbol|market|price|qty|account|orderNo|side|time|-|-|ref|remark|dealer  (one per open order)
 *   ~TLOG|END                            (end of the day's trade log)
 *   ~ORDERSTATE|account|code|...         (order status, MessageWindow.showMessage type 1)
 *   ~ORDERACK|aim                        (the order window may take input again)
 *   ~TEXT|message
 */

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeServer {

    static final int ROWS = 30; // rows of the market watch board
    static final DecimalFormat PRICE = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    static File dir;
    static Map<String, String[]> users = new LinkedHashMap<>();
    static Map<String, String[]> accounts = new LinkedHashMap<>();   // by client id
    static List<String[]> holdings;
    static Map<String, String[]> companies = new LinkedHashMap<>();
    static Map<String, Quote> quotes = new LinkedHashMap<>();       // by SYM|TYPE
    static Map<String, Double> indices = new LinkedHashMap<>();
    static List<String[]> history, intraday;
    static Properties settings = new Properties();
    static Map<String, Book> books = new LinkedHashMap<>();         // by SYM|TYPE
    static Map<String, Session> sessions = new LinkedHashMap<>();   // by token
    static List<Client> clients = new ArrayList<>();

    static class Quote {
        String sym, type, time;
        double prev, last, buy, sell, high, low, avg;
        long lastVol, buyVol, sellVol, totalVol;

        double change() { return Math.round((last - prev) * 100) / 100.0; }

        boolean atUpper() { return last >= Double.parseDouble(limit(prev, 1)); }

        boolean atLower() { return last <= Double.parseDouble(limit(prev, -1)); }

        String line() {
            double c = change();
            return "~QUOTE|" + sym + "|" + type + "|" + p(prev) + "|" + p(last) + "|" + buyVol + "|" + p(buy) + "|" + p(sell) + "|"
                    + sellVol + "|" + totalVol + "|" + (c > 0 ? "\u25B2" : c < 0 ? "\u25BC" : "\u25A0") + "|" + time + "|" + p(avg)
                    + "|" + p(high) + "|" + p(low) + "|" + p(c) + "|" + (atUpper() ? "U" : atLower() ? "L" : "") + "|" + lastVol;
        }
    }

    /** An order resting in a book. */
    static class Order {
        String no, ref, account, side, symbol, type, time, remark, dealer;
        double price;
        long volume;
    }

    /** The resting orders of one SYM|TYPE, best first. */
    static class Book {
        List<Order> buys = new ArrayList<>(), sells = new ArrayList<>();

        static String mbo(List<Order> side) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < side.size() && i < 10; i++) {
                Order o = side.get(i);
                s.append(i > 0 ? ";" : "").append(p(o.price)).append(',').append(o.volume).append(',').append(o.ref);
            }
            return s.toString();
        }

        static String mbp(List<Order> side) {
            StringBuilder s = new StringBuilder();
            int levels = 0;
            for (int i = 0; i < side.size() && levels < 10; levels++) {
                double price = side.get(i).price;
                long volume = 0;
                int count = 0;
                for (; i < side.size() && side.get(i).price == price; i++, count++) {
                    volume += side.get(i).volume;
                }
                s.append(levels > 0 ? ";" : "").append(count).append(',').append(volume).append(',').append(p(price));
            }
            return s.toString();
        }
    }

    static class Session {
        String token;
        String[] user;
        Client login;
    }

    /** One client connection: its reader thread, its session and its subscriptions. */
    static class Client implements Runnable {
        Socket socket;
        Writer out;
        Session session;
        Set<String> subscribed = new HashSet<>();   // SYM|TYPE of the market watch rows
        Set<String> bookSubscribed = new HashSet<>(); // SYM|TYPE|MBO or MBP

        Client(Socket socket) throws Exception {
            this.socket = socket;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (Exception e) {
            }
        }

        public void run() {
            try {
                PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 1);
                DataInputStream frames = new DataInputStream(in);
                int b;
                while ((b = in.read()) >= 0) {
                    if (b < 0x20) { // a writeUTF frame: its length comes first
                        in.unread(b);
                        handle(this, plain(frames.readUTF()));
                        continue;
                    }
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    for (; b >= 0 && b != '$' && b != '*'; b = in.read()) {
                        text.write(b);
                    }
                    handle(this, text.toString("UTF-8"));
                }
            } catch (Exception e) {
            }
            synchronized (TradeServer.class) {
                clients.remove(this);
                if (session != null && session.login == this) {
                    sessions.remove(session.token);
                }
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: java stubs/TradeServer.java <port> [dataDir]");
            return;
        }
        dir = new File(args.length > 1 ? args[1] : "stubs");
        load();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("TradeServer listening on 127.0.0.1:" + args[0] + ", data from " + dir);
        while (true) {
            Client c = new Client(server.accept());
            synchronized (TradeServer.class) {
                clients.add(c);
            }
            new Thread(c).start();
        }
    }

    static List<String[]> read(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().equals("") && !line.startsWith("#")) {
                rows.add(line.trim().split("\\|", -1));
            }
        }
        return rows;
    }

    static void load() throws Exception {
        for (String[] r : read("users.txt")) users.put(r[0], r);
        for (String[] r : read("accounts.txt")) accounts.put(r[0], r);
        for (String[] r : read("companies.txt")) companies.put(r[0], r);
        for (String[] r : read("indices.txt")) indices.put(r[0], Double.valueOf(r[1]));
        for (String[] r : read("quotes.txt")) {
            Quote q = new Quote();
            q.sym = r[0];
            q.type = r[1];
            q.prev = Double.parseDouble(r[2]);
            q.last = Double.parseDouble(r[3]);
            q.lastVol = Long.parseLong(r[4]);
            q.buyVol = Long.parseLong(r[5]);
            q.buy = Double.parseDouble(r[6]);
            q.sell = Double.parseDouble(r[7]);
            q.sellVol = Long.parseLong(r[8]);
            q.high = Double.parseDouble(r[9]);
            q.low = Double.parseDouble(r[10]);
            q.totalVol = Long.parseLong(r[11]);
            q.avg = Double.parseDouble(r[12]);
            q.time = r[13];
            quotes.put(q.sym + "|" + q.type, q);
            books.put(q.sym + "|" + q.type, new Book());
        }
        holdings = read("holdings.txt");
        history = read("history.txt");
        intraday = read("intraday.txt");
        try (FileInputStream in = new FileInputStream(new File(dir, "server.txt"))) {
            settings.load(in);
        }
    }

    static String p(double d) {
        synchronized (PRICE) {
            return PRICE.format(d);
        }
    }

    /** The circuit limit the client computes (Vtrade.upper/lowerPriceLimit): 5% of the float price, at least 1. */
    static String limit(double prev, int sign) {
        float f = (float) prev;
        double band = Math.max(f * 0.05, 1.0);
        return p(sign > 0 ? f + band : Math.max(0.0, f - band));
    }

    static String decrypt(String s) {
        try {
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("DESEDE_KEY_PLACEHOLDER__".getBytes("UTF-8"), "DESede"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(s)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** A frame's text: decrypted if it is CipherHelper output, else as it came. */
    static String plain(String frame) {
        String s = decrypt(frame);
        s = s != null ? s : frame;
        return s.endsWith("$") || s.endsWith("*") ? s.substring(0, s.length() - 1) : s;
    }

    /** OrderFrame.encodePin: each pin character XOR a rolling key character, as 2-digit hex. */
    static String encodePin(String pin) {
        String key = "PIN_XOR_KEY_PLACEHOLDER";
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= pin.length(); i++) {
            String hex = Integer.toHexString(pin.charAt(i - 1) ^ key.charAt(i % key.length())).toUpperCase();
            s.append(hex.length() == 1 ? "0" : "").append(hex);
        }
        return s.toString();
    }

    static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC")); // the client shows order times at UTC+5
        return f.format(new Date());
    }

    static synchronized void handle(Client c, String message) {
        try {
            request(c, message);
        } catch (Exception e) {
            System.out.println("bad request " + message + ": " + e);
        }
    }

    static void request(Client c, String message) {
        String[] t = message.split("\\|", -1);
        for (int i = 0; i < t.length; i++) t[i] = t[i].trim();
        String code = t[0];
        if (code.equals("")) return;
        System.out.println((c.session != null ? c.session.user[0] : "-") + " > " + message);
        if (code.equals("~LOGIN")) {
            login(c, t);
            return;
        }
        if (code.equals("~SESSION")) {
            c.session = sessions.get(t[1]);
            if (c.session != null) c.send(indexLine());
            return;
        }
        if (c.session == null || sessions.get(c.session.token) != c.session) {
            return; // everything else needs a logged-in session
        }
        String[] user = c.session.user;
        if (code.equals("~LOGOUT")) {
            sessions.remove(c.session.token);
            c.session = null;
        } else if (code.equals("SYMBOLREQ")) {
            String[] syms = t[1].split(","), types = t[2].split(",");
            for (int i = 0; i < syms.length && i < types.length; i++) {
                String key = syms[i].trim() + "|" + types[i].trim();
                if (quotes.containsKey(key) && c.subscribed.add(key)) c.send(quotes.get(key).line());
            }
        } else if (code.equals("ONESYMBOLREQ") || code.equals("P1")) {
            Quote q = quotes.get(t[1] + "|" + t[2]);
            if (q != null) {
                if (code.equals("ONESYMBOLREQ")) c.subscribed.add(t[1] + "|" + t[2]);
                c.send(q.line());
            }
        } else if (code.equals("C")) {
            c.subscribed.remove(t[1] + "|" + t[2]);
        } else if (code.equals("~INDEXREQUEST")) {
            c.send(indexLine());
        } else if (code.equals("~SYMBOLS")) {
            List<Quote> list = board(t);
            StringBuilder s = new StringBuilder("~SYMBOLS");
            for (int i = 0; i < list.size() && i < ROWS; i++) {
                Quote q = list.get(i);
                String[] company = companies.get(q.sym.split("-")[0]);
                s.append('|').append(q.sym).append(',').append(q.type).append(',').append(company != null ? company[1] : q.sym);
            }
            c.send(s.toString());
            for (int i = 0; i < list.size() && i < ROWS; i++) {
                c.subscribed.add(list.get(i).sym + "|" + list.get(i).type);
                c.send(list.get(i).line());
            }
        } else if (code.equals("~ONESYMBOLREQMBO")) {
            String key = t[1] + "|" + t[2];
            Quote q = quotes.get(key);
            if (q == null) return;
            c.bookSubscribed.add(key + "|" + t[3]);
            Book b = books.get(key);
            if (t[3].equals("MBP")) {
                c.send("~MBP|" + key + "|" + p(q.last) + "|" + limit(q.prev, 1) + "|" + limit(q.prev, -1) + "|" + Book.mbp(b.buys) + "|" + Book.mbp(b.sells));
            } else {
                c.send("~MBO|" + key + "|" + p(q.last) + "|" + p(q.prev) + "|" + p(q.change()) + "|" + Book.mbo(b.buys) + "|" + Book.mbo(b.sells));
            }
        } else if (code.equals("P0") || code.equals("S0")) {
            String reply = code.equals("P0") ? "~NETEQUITY|" : "~PORTFOLIO|";
            String[] a = account(user, t[1]);
            if (a == null) {
                c.send(reply + t[1] + "|ERROR|Account " + t[1] + " not found");
            } else if (code.equals("P0")) {
                double[] e = equity(a);
                c.send(reply + t[1] + "|" + p(e[0]) + "|" + p(e[1]) + "|" + p(e[2]) + "|" + p(e[3]) + "|" + p(e[4]));
            } else {
                StringBuilder s = new StringBuilder(reply + t[1]);
                for (String[] h : holdings) {
                    if (!h[0].equals(a[0])) continue;
                    long qty = Long.parseLong(h[2]);
                    double cost = Double.parseDouble(h[3]), price = lastPrice(h[1], cost);
                    s.append('|').append(h[1]).append(',').append(qty).append(',').append(p(cost)).append(',').append(p(price))
                            .append(',').append(p(qty * price)).append(',').append(p(qty * (price - cost)));
                }
                c.send(s.toString());
            }
        } else if (code.equals("~OUTSTANDING")) {
            for (Book b : books.values()) {
                for (Order o : concat(b.buys, b.sells)) {
                    if (account(user, o.account) != null) {
                        c.send("~OUTSTANDING|" + o.symbol + "|" + o.type + "|" + p(o.price) + "|" + o.volume + "|" + o.account + "|" + o.no + "|"
                                + o.side + "|" + o.time + "|-|-|" + o.ref + "|" + o.remark + "|" + o.dealer);
                    }
                }
            }
        } else if (code.equals("~TLOG")) {
            c.send("~TLOG|END"); // no trades until orders are taken
        } else if (code.equals("~HISTORY") || code.equals("~PRICEHISTORY") || code.equals("~PNF")) {
            String sym = t[1].toUpperCase();
            List<String[]> rows = rows(history, sym, null);
            for (String index : indices.keySet()) {
                if (rows.isEmpty() && index.startsWith(sym)) rows = rows(history, index, null); // KSE -> KSE100
            }
            sendBars(c, code, sym, rows, 1);
        } else if (code.equals("~INTRADAY")) {
            sendBars(c, code, t[1].toUpperCase(), rows(intraday, t[1].toUpperCase(), t[2]), 2);
        } else if (code.equals("~TOP25")) {
            List<Quote> list = new ArrayList<>(quotes.values());
            list.sort(Comparator.comparingLong((Quote q) -> q.totalVol).reversed());
            StringBuilder s = new StringBuilder("~TOP25");
            for (int i = 0; i < list.size() && i < 25; i++) {
                Quote q = list.get(i);
                s.append('|').append(q.sym).append(',').append(q.totalVol).append(',').append(p(q.last)).append(',').append(p(q.change()));
            }
            c.send(s.toString());
        } else if (code.equals("O00")) {
            // orders are not taken yet: reject it (MessageWindow shows " Order # - Due to (reason)")
            c.send("~ORDERSTATE|" + t[1] + "|R|" + t[2] + "|" + t[3] + "|" + t[5] + "|-|" + now("yyyyMMdd-HH:mm:ss.SSS")
                    + "|Order entry is not open on this server yet");
            c.send("~ORDERACK|1");
        } else {
            c.send("~TEXT|" + code + " is not supported by this server");
        }
    }

    static void login(Client c, String[] t) {
        String[] u = users.get(t.length > 1 ? t[1] : "");
        String password = t.length > 2 ? decrypt(t[2]) : null;
        if (u == null || !u[1].equals(password)) {
            c.send("~LOGIN|FAIL|Invalid user name or password");
            return;
        }
        for (Session old : new ArrayList<>(sessions.values())) {
            if (old.user[0].equals(u[0])) {
                sessions.remove(old.token);
                old.login.send("~FORCEDLOGOUT|");
            }
        }
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.user = u;
        s.login = c;
        sessions.put(s.token, s);
        c.session = s;
        String[] a = accounts.get(u[5]);
        StringBuilder list = new StringBuilder();
        for (String[] r : accounts.values()) {
            if (account(u, r[0]) != null) list.append(list.length() > 0 ? ";" : "").append(r[0]).append(',').append(r[1]).append(',').append(r[2]);
        }
        c.send("~LOGIN|OK|" + u[0] + "|" + u[3] + "|" + a[1] + "|" + a[0] + "|" + u[4] + "|" + (u[3].equals("C") ? a[0] : "") + "|"
                + u[6].replace("-", "") + "|" + encodePin(u[2]) + "|" + settings.getProperty("marketState", "open") + "|" + u[7] + "|"
                + s.token + "|" + list + "|" + settings.getProperty("info"));
        if (u[3].equals("N")) {
            StringBuilder risk = new StringBuilder();
            for (String[] r : accounts.values()) {
                double[] e = equity(r);
                if (account(u, r[0]) != null && e[4] < 30) risk.append('|').append(r[0]).append(',').append(r[2]).append(',').append(p(e[3])).append(',').append(p(e[4]));
            }
            if (risk.length() > 0) c.send("~ATRISK" + risk);
        }
    }

    /** The account (by client id or code) if the user may trade it. */
    static String[] account(String[] user, String key) {
        for (String[] a : accounts.values()) {
            if ((a[0].equalsIgnoreCase(key) || a[1].equalsIgnoreCase(key)) && Arrays.asList(a[4].split(",")).contains(user[0])) return a;
        }
        return null;
    }

    static double lastPrice(String sym, double otherwise) {
        Quote q = quotes.get(sym + "|REG");
        return q != null ? q.last : otherwise;
    }

    /** cash, holdings value, exposure (open buy orders), net equity, margin % of the position. */
    static double[] equity(String[] a) {
        double cash = Double.parseDouble(a[3]), value = 0, exposure = 0;
        for (String[] h : holdings) {
            if (h[0].equals(a[0])) value += Long.parseLong(h[2]) * lastPrice(h[1], Double.parseDouble(h[3]));
        }
        for (Book b : books.values()) {
            for (Order o : b.buys) {
                if (o.account.equals(a[0])) exposure += o.volume * o.price;
            }
        }
        double net = cash + value;
        return new double[] {cash, value, exposure, net, value + exposure > 0 ? net * 100 / (value + exposure) : 100};
    }

    static List<Order> concat(List<Order> a, List<Order> b) {
        List<Order> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /** The quotes a ~SYMBOLS request asks for, in board order. */
    static List<Quote> board(String[] t) {
        String kind = t[1].toUpperCase(), name = t.length > 2 ? t[2].toUpperCase() : "";
        List<Quote> list = new ArrayList<>();
        for (Quote q : quotes.values()) {
            String[] company = companies.get(q.sym.split("-")[0]);
            boolean reg = q.type.equals("REG");
            if (kind.equals("SECTOR") ? (name.equals("DELIVERABLE FUTURE CONTRACT") ? q.type.equals("FUT")
                    : name.equals("CASH-SETTLED FUTURE CONTRACT") ? q.type.equals("CSF") : reg && company != null && company[2].equalsIgnoreCase(name))
                    : kind.equals("INDEX") ? reg && company != null && inIndex(company, name)
                    : kind.equals("GAINERS") ? q.change() > 0
                    : kind.equals("LOSERS") ? q.change() < 0
                    : kind.equals("VOLUMELEADERS") ? q.totalVol > 0 && q.last >= Double.parseDouble(t[2]) && q.last <= Double.parseDouble(t[3])
                    : kind.equals("SPOT") ? reg && company != null && company[4].equals("Y")
                    : kind.equals("CAP") ? q.atUpper()
                    : kind.equals("FLOOR") && q.atLower()) {
                list.add(q);
            }
        }
        boolean percent = name.equals("BY PERCENTAGE");
        if (kind.equals("GAINERS") || kind.equals("LOSERS")) {
            list.sort(Comparator.comparingDouble((Quote q) -> (percent ? q.change() / q.prev : q.change()) * (kind.equals("GAINERS") ? -1 : 1)));
        } else if (kind.equals("VOLUMELEADERS")) {
            list.sort(Comparator.comparingLong((Quote q) -> -q.totalVol));
        }
        return list;
    }

    /** Membership by the companies file; ALLSHR holds all, a short name (KMIALL) means the index it starts. */
    static boolean inIndex(String[] company, String name) {
        if (name.equals("ALLSHR")) return true;
        for (String index : company[3].split(",")) {
            if (index.toUpperCase().startsWith(name)) return true;
        }
        return false;
    }

    static String indexLine() {
        int up = 0, down = 0, same = 0;
        for (Quote q : quotes.values()) {
            if (!q.type.equals("REG")) continue;
            if (q.change() > 0) up++;
            else if (q.change() < 0) down++;
            else same++;
        }
        StringBuilder s = new StringBuilder("~INDEX|" + up + "|" + down + "|" + same + "|" + now("HH:mm:ss"));
        for (Map.Entry<String, Double> index : indices.entrySet()) {
            double last = 0, prev = 0, high = 0, low = 0, value = 0;
            long volume = 0;
            for (Quote q : quotes.values()) {
                String[] company = companies.get(q.sym);
                if (q.type.equals("REG") && company != null && inIndex(company, index.getKey().toUpperCase())) {
                    last += q.last;
                    prev += q.prev;
                    high += q.high;
                    low += q.low;
                    volume += q.totalVol;
                    value += q.totalVol * q.avg;
                }
            }
            // an equal-weighted move of the members from the index's previous close
            double base = index.getValue(), current = prev > 0 ? base * last / prev : base;
            s.append('|').append(index.getKey()).append('|').append(p(current)).append('|').append(volume).append('|').append(p(value))
                    .append('|').append(p(prev > 0 ? base * high / prev : base)).append('|').append(p(prev > 0 ? base * low / prev : base))
                    .append('|').append(p(current - base));
        }
        return s.toString();
    }

    /** The rows of a history file for a symbol (and market type, for intraday). */
    static List<String[]> rows(List<String[]> file, String sym, String type) {
        List<String[]> rows = new ArrayList<>();
        for (String[] r : file) {
            if (r[0].equalsIgnoreCase(sym) && (type == null || r[1].equalsIgnoreCase(type))) rows.add(r);
        }
        return rows;
    }

    /** code|SYM|start|end|high|low then date,high,low,open,close,volume per bar; at is the date column. */
    static void sendBars(Client c, String code, String sym, List<String[]> rows, int at) {
        if (rows.isEmpty()) {
            c.send("~TEXT|No price history for " + sym);
            return;
        }
        double high = 0, low = Double.MAX_VALUE;
        StringBuilder bars = new StringBuilder();
        for (String[] r : rows) {
            high = Math.max(high, Double.parseDouble(r[at + 2]));
            low = Math.min(low, Double.parseDouble(r[at + 3]));
            bars.append('|').append(r[at]).append('|').append(r[at + 2]).append('|').append(r[at + 3]).append('|').append(r[at + 1])
                    .append('|').append(r[at + 4]).append('|').append(r[at + 5]);
        }
        c.send(code + "|" + sym + "|" + shortDate(rows.get(0)[at]) + "|" + shortDate(rows.get(rows.size() - 1)[at]) + "|" + p(high) + "|" + p(low) + bars);
    }

    /** 2024-05-09 -> May 09, 24 (the form GraphHistroy shows); times stay as they are. */
    static String shortDate(String date) {
        try {
            return new SimpleDateFormat("MMM dd, yy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            return date;
        }
    }
}
