/*
 * TradeServer: a stand-in for the trading server, which cannot be had here. It serves the client
 * (package tradeapp) from the data files in its data directory, so the client can be run and
 * tested: log in, market watch quotes and indices, sector/market boards, market by order/price,
 * graphs and price history, top 25, portfolio and net equity, and orders: each SYM|TYPE has a book
 * where orders wait until they cross the other side or the quote (then the fill moves the quote and
 * the account's cash and holdings). All state is kept in memory.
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
 *     (new order; '-' is the trigger price of kind SLO/MIT, NOR may be SLO, MKT or MIT, a remark may follow it)
 *   O01|clientId|orderNo|symbol|side|market|qty|price|*  (change)   O02|clientId|orderNo|symbol|side|market|* (cancel)
 *   ~CHANGEPASSWORD|old|new|$   ~CHANGEPIN|old|new|$   (encrypted frames; kept in memory)
 *   ~CASHWITHDRAWAL|account|amount|$ (up to the cash less open buys; cash kept in memory)
 *   ~STATEMENT|account|$   ~TRADEMARGIN|account|$   ~MARKDELIVERY|account|symbol|volume|$
 *   ~SEARCHSYMBOL|text|$   ~USERINFO|$   ~ANNOUNCEMENT|$   ~DOWNLOAD|$   (answered with ~TEXT lines)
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
 *   ~ATRISK|account,name,netEquity,margin%|...   (accounts under 30% margin: after a dealer's login and when an order takes one under)
 *   ~OUTSTANDING|symbol|market|price|qty|account|orderNo|side|time|-|-|ref|remark|dealer  (one per open order; the
 *     time and dealer as OutstandingOrdersFrame.upsertOrderByRef shows them: hour + 5, the account or "" for a client)
 *   ~OUTSTANDING|END                     (end of the list)
 *   ~TLOG|account|symbol|volume|price|side|time|market|orderNo|-|-|tradeRef|ticket|placer  (one per fill today)
 *   ~TLOG|END                            (end of the day's trade log)
 *   ~ORDERSTATE|account|code|...         (order status, MessageWindow.showMessage type 1: 39 fields, see record();
 *     code I queued/changed, P part filled, E filled, C cancelled, R/RCH rejected; a change or cancel of an
 *     unknown order gets the short form ~ORDERSTATE|clientId|R|-|-|-|orderNo|time|reason)
 *   ~ORDEREVENT|event|orderNo|side|symbol|qty|price|status|account|account|remaining|initiator|remark|execId|time|market|ticket
 *     (after each ~ORDERSTATE record of an order, the same step as MessageWindow.addOrderEvent reads it: event C a change,
 *     N any other; status I queued/changed, C cancelled, R rejected, E filled (qty and price of the fill, then what
 *     remains; R: the reason); initiator the placer as in [38]; execId and ticket the fill's ticket, '-' for no fill)
 *   ~ORDERACK|aim                        (the order window may take input again)
 *   ~TEXT|message
 *   ~PIN|expectedPin                     (after ~CHANGEPIN: the new PIN, encoded as at login)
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

    /** An order resting in a book: volume is what remains of qty; a stop-loss/MIT order waits for its trigger. */
    static class Order {
        String no, ref, account, side, symbol, type, time, remark, dealer, kind;
        double price, trigger;
        long volume, qty, seq;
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
            c.send(bookLine(key, t[3]));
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
                                + o.side + "|" + clock(o.time) + "|-|-|" + o.ref + "|" + dash(o.remark) + "|" + (user[3].equals("C") ? "" : o.account));
                    }
                }
            }
            c.send("~OUTSTANDING|END");
        } else if (code.equals("~TLOG")) {
            for (String[] r : trades) {
                if (account(user, r[0]) != null) c.send("~TLOG|" + String.join("|", r));
            }
            c.send("~TLOG|END");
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
        } else if (code.equals("O00") || code.equals("O01") || code.equals("O02")) {
            Set<String> safe = new HashSet<>(accounts.keySet());
            safe.removeAll(atRisk());
            c.send("~ORDERACK|" + order(c, user, t));
            // an open buy or a fill (which also moves the price of the holdings) can take accounts under their margin
            safe.retainAll(atRisk());
            for (Session s : sessions.values()) {
                if (s.user[3].equals("N") && safe.stream().anyMatch(a -> account(s.user, a) != null)) s.login.send(riskLine(s.user));
            }
        } else if (Arrays.asList("~CHANGEPASSWORD", "~CHANGEPIN", "~CASHWITHDRAWAL", "~STATEMENT", "~TRADEMARGIN", "~MARKDELIVERY",
                "~SEARCHSYMBOL", "~USERINFO", "~ANNOUNCEMENT", "~DOWNLOAD").contains(code)) {
            service(c, user, t);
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
        if (u[3].equals("N") && riskLine(u) != null) c.send(riskLine(u));
    }

    static Map<String, Long> delivery = new LinkedHashMap<>();     // volume marked for delivery, by client id|SYM

    /** The requests of the items that have no window of their own; answered with ~TEXT lines. */
    static void service(Client c, String[] user, String[] t) {
        String code = t[0];
        String[] info = settings.getProperty("info").split("\\|");
        String[] a = account(user, t[1]);
        if (code.equals("~CHANGEPASSWORD") || code.equals("~CHANGEPIN")) {
            int at = code.equals("~CHANGEPIN") ? 2 : 1;
            String what = at == 2 ? "PIN" : "Password";
            if (!user[at].equals(t[1]) || t[2].equals("")) {
                c.send("~TEXT|" + what + " not changed: the old one is wrong");
                return;
            }
            user[at] = t[2];
            if (at == 2) c.send("~PIN|" + encodePin(t[2]));
            c.send("~TEXT|" + what + " changed");
        } else if (code.equals("~SEARCHSYMBOL")) {
            int found = 0;
            for (String[] r : companies.values()) {
                if (r[0].contains(t[1].toUpperCase()) || r[1].toUpperCase().contains(t[1].toUpperCase())) {
                    c.send("~TEXT|" + r[0] + "  " + r[1] + "  (" + r[2] + ")");
                    found++;
                }
            }
            if (found == 0) c.send("~TEXT|No company matches " + t[1]);
        } else if (code.equals("~USERINFO")) {
            String list = "";
            for (String[] r : accounts.values()) {
                if (account(user, r[0]) != null) list += (list.equals("") ? "" : ", ") + r[0] + " " + r[2];
            }
            c.send("~TEXT|User " + user[0] + ": " + user[4] + ", " + (user[3].equals("C") ? "client" : "dealer") + ", default account "
                    + user[5] + ", trades " + list);
        } else if (code.equals("~ANNOUNCEMENT")) {
            c.send("~TEXT|" + info[8] + ": the market is " + settings.getProperty("marketState", "open") + ", trading hours " + info[9]);
        } else if (code.equals("~DOWNLOAD")) {
            c.send("~TEXT|The latest client program can be downloaded from " + info[6]);
        } else if (a == null) {
            c.send("~TEXT|Account " + t[1] + " not found");
        } else if (code.equals("~STATEMENT")) {
            double[] e = equity(a);
            c.send("~TEXT|Statement of account " + a[0] + " " + a[2] + ": cash " + p(e[0]) + ", holdings " + p(e[1]) + ", net equity " + p(e[3]));
        } else if (code.equals("~TRADEMARGIN")) {
            double[] e = equity(a);
            c.send("~TEXT|Account " + a[0] + ": trade value " + p(e[1] + e[2]) + " (holdings " + p(e[1]) + " + open buys " + p(e[2])
                    + "), net equity " + p(e[3]) + ", margin " + p(e[4]) + "%");
        } else if (code.equals("~CASHWITHDRAWAL")) {
            double[] e = equity(a);
            double amount = number(t[2]), available = e[0] - e[2];
            if (!(amount > 0) || amount > available) {
                c.send("~TEXT|Withdrawal of " + t[2] + " from account " + a[0] + " refused: available cash " + p(available));
            } else {
                a[3] = p(e[0] - amount);
                c.send("~TEXT|Withdrawal of " + p(amount) + " from account " + a[0] + " accepted: cash left " + a[3]);
            }
        } else if (code.equals("~MARKDELIVERY")) {
            String sym = t[2].toUpperCase(), key = a[0] + "|" + sym;
            long held = 0, marked = delivery.getOrDefault(key, 0L), volume = (long) number(t[3]);
            for (String[] h : holdings) {
                if (h[0].equals(a[0]) && h[1].equals(sym)) held += Long.parseLong(h[2]);
            }
            if (volume <= 0 || marked + volume > held) {
                c.send("~TEXT|Cannot mark " + t[3] + " " + sym + " of account " + a[0] + " for delivery: it holds " + held + ", " + marked + " marked");
            } else {
                delivery.put(key, marked + volume);
                c.send("~TEXT|" + volume + " " + sym + " of account " + a[0] + " marked for delivery (" + (marked + volume) + " of " + held + ")");
            }
        }
    }

    static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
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

    // ---- Orders. The book of each SYM|TYPE holds the open orders. An order is checked, queued, then matched
    // against the other side of the book or, when it crosses the quote, against the quote's volumes. Each step
    // goes to the sessions of the users who may trade the account as a ~ORDERSTATE record (see record()).

    static final String STAMP = "yyyyMMdd-HH:mm:ss.SSS"; // order and fill times, UTC
    static long orderSeq = 1000, ticketSeq = 70000;
    /** Today's fills in the ~TLOG layout TradeLogWindow.recordTrade reads:
     *  account|symbol|volume|price|side|time|market|order no|-|-|trade ref|ticket|placer */
    static List<String[]> trades = new ArrayList<>();

    /** O00 new, O01 change, O02 cancel; returns the aim the order window takes its input again with (OrderFrame.enableInputs). */
    static int order(Client c, String[] user, String[] t) {
        boolean change = t[0].equals("O01");
        Order o;
        if (t[0].equals("O00")) {
            o = new Order();
            o.seq = ++orderSeq;
            o.no = "O" + (user[3].equals("C") ? "SLF" : user[0].substring(0, 3).toUpperCase()) + o.seq; // chars 1..3: the placer
            o.ref = "R" + o.seq;
            o.symbol = t[2].toUpperCase();
            o.side = t[3].toUpperCase();
            o.type = t[4];
            o.kind = t[8];
            o.remark = t.length > 9 && !t[9].equals("-") ? t[9] : "";
            String[] a = account(user, t[1]);
            o.account = a != null ? a[0] : t[1];
            o.dealer = user[3].equals("C") ? o.account : o.no.substring(1, 4);
            o.time = now(STAMP);
        } else {
            o = find(t[2]);
            if (o == null || account(user, o.account) == null) {
                c.send("~ORDERSTATE|" + t[1] + "|R|-|-|-|" + t[2] + "|" + now(STAMP) + "|Order " + t[2] + " is not open");
                return 1;
            }
            if (!change) {
                cancel(o, "Order cancelled");
                push(o.symbol + "|" + o.type);
                return 9;
            }
        }
        String key = o.symbol + "|" + o.type, qtyText = t[change ? 6 : 5], priceText = o.kind.equals("MKT") ? "0" : t[change ? 7 : 6];
        Quote q = quotes.get(key);
        double qty = number(qtyText), price = number(priceText), trigger = change ? 1 : number(t[7]);
        String why = null;
        int aim = 1;
        if (account(user, o.account) == null) {
            why = "account " + o.account + " may not be traded by " + user[0];
            aim = 7;
        } else if (!Arrays.asList("BUY", "SELL", "LBUY", "SHORT").contains(o.side)) {
            why = "no side " + o.side;
            aim = 2;
        } else if (!Arrays.asList("NOR", "SLO", "MKT", "MIT").contains(o.kind)) {
            why = "no order type " + o.kind;
            aim = 3;
        } else if (q == null) {
            why = "no symbol " + o.symbol + " in the " + o.type + " market";
            aim = 5;
        } else if (!(qty > 0) || qty != Math.rint(qty)) {
            why = "volume " + qtyText + " is not a whole number of shares";
            aim = 4;
        } else if (!o.kind.equals("MKT") && !(price >= Double.parseDouble(limit(q.prev, -1)) && price <= Double.parseDouble(limit(q.prev, 1)))) {
            why = "price " + priceText + " outside the circuit limits " + limit(q.prev, -1) + " - " + limit(q.prev, 1);
        } else if (!(trigger > 0) && (o.kind.equals("SLO") || o.kind.equals("MIT"))) {
            why = "trigger price " + t[7] + " is not a price";
            aim = 6;
        }
        if (why != null) {
            if (!change) {
                o.qty = o.volume = qty > 0 ? (long) qty : 0;
                o.price = price > 0 ? price : 0;
            }
            c.send(record(o, change ? "RCH" : "R", why, null)); // a rejected change keeps the order as it was
            return aim;
        }
        o.qty = o.volume = (long) qty;
        o.price = price;
        if (!change) {
            o.trigger = o.kind.equals("SLO") || o.kind.equals("MIT") ? trigger : 0;
            (isBuy(o) ? books.get(key).buys : books.get(key).sells).add(o);
        }
        report(o, "I", change ? "Order changed" : "Order queued", null);
        match(key);
        return 9;
    }

    static boolean isBuy(Order o) {
        return o.side.endsWith("BUY");
    }

    static Order find(String no) {
        for (Book b : books.values()) {
            for (Order o : concat(b.buys, b.sells)) {
                if (o.no.equalsIgnoreCase(no)) return o;
            }
        }
        return null;
    }

    /** Crosses the book's best active orders with each other, then with the quote; what is left of a market order is cancelled. */
    static void match(String key) {
        Book b = books.get(key);
        Quote q = quotes.get(key);
        while (true) {
            b.buys.sort(Comparator.comparingDouble((Order o) -> o.kind.equals("MKT") ? -Double.MAX_VALUE : -o.price).thenComparingLong(o -> o.seq));
            b.sells.sort(Comparator.comparingDouble((Order o) -> o.kind.equals("MKT") ? 0 : o.price).thenComparingLong(o -> o.seq));
            Order buy = best(b.buys, q), sell = best(b.sells, q);
            double bid = buy == null ? -1 : buy.kind.equals("MKT") ? Double.MAX_VALUE : buy.price;
            double ask = sell == null ? Double.MAX_VALUE : sell.kind.equals("MKT") ? 0 : sell.price;
            if (buy != null && sell != null && bid >= ask) {
                Order first = buy.seq < sell.seq ? buy : sell, other = first == buy ? sell : buy; // the earlier order sets the price
                double price = !first.kind.equals("MKT") ? first.price : !other.kind.equals("MKT") ? other.price : q.last;
                long n = Math.min(buy.volume, sell.volume);
                String ticket = trade(q, n, price);
                fill(buy, n, price, ticket);
                fill(sell, n, price, ticket);
            } else if (buy != null && q.sell > 0 && q.sellVol > 0 && bid >= q.sell) {
                long n = Math.min(buy.volume, q.sellVol);
                q.sellVol -= n;
                fill(buy, n, q.sell, trade(q, n, q.sell));
            } else if (sell != null && q.buy > 0 && q.buyVol > 0 && ask <= q.buy) {
                long n = Math.min(sell.volume, q.buyVol);
                q.buyVol -= n;
                fill(sell, n, q.buy, trade(q, n, q.buy));
            } else {
                break;
            }
        }
        for (Order o : concat(b.buys, b.sells)) {
            if (o.kind.equals("MKT")) cancel(o, "Order cancelled: nothing left to fill it at market");
        }
        push(key);
    }

    /** The first order of a side whose trigger is reached (a stop-loss buy and an MIT sell wait for the price to rise to it). */
    static Order best(List<Order> side, Quote q) {
        for (Order o : side) {
            if (o.trigger > 0 && (o.kind.equals("SLO") == isBuy(o) ? q.last >= o.trigger : q.last <= o.trigger)) o.trigger = 0;
            if (o.trigger <= 0) return o;
        }
        return null;
    }

    /** A trade in the quote; returns its ticket. */
    static String trade(Quote q, long n, double price) {
        q.avg = (q.avg * q.totalVol + price * n) / (q.totalVol + n);
        q.totalVol += n;
        q.last = price;
        q.lastVol = n;
        q.high = Math.max(q.high, price);
        q.low = Math.min(q.low, price);
        q.time = now("HH:mm:ss");
        return String.valueOf(++ticketSeq);
    }

    /** One side of a trade: the account's cash and holdings, the day's log, the order and its owners' messages. */
    static void fill(Order o, long n, double price, String ticket) {
        String[] a = accounts.get(o.account), h = null;
        boolean buy = isBuy(o);
        a[3] = p(Double.parseDouble(a[3]) + (buy ? -n : n) * price);
        for (String[] r : holdings) {
            if (r[0].equals(a[0]) && r[1].equals(o.symbol)) h = r;
        }
        if (h == null) holdings.add(h = new String[] {a[0], o.symbol, "0", p(price)});
        long held = Long.parseLong(h[2]), left = held + (buy ? n : -n);
        // what adds to the position averages its cost in; what takes from it leaves the average cost as it is
        if (left != 0 && (buy ? held >= 0 : held <= 0)) h[3] = p((Math.abs(held) * Double.parseDouble(h[3]) + n * price) / Math.abs(left));
        h[2] = String.valueOf(left);
        if (left == 0) holdings.remove(h);
        o.volume -= n;
        if (o.volume == 0) (buy ? books.get(o.symbol + "|" + o.type).buys : books.get(o.symbol + "|" + o.type).sells).remove(o);
        String[] row = {o.account, o.symbol, String.valueOf(n), p(price), o.side, now(STAMP), o.type, o.no, "-", "-", ticket, ticket, o.dealer};
        trades.add(row);
        report(o, o.volume == 0 ? "E" : "P", "Order filled", row);
    }

    static void cancel(Order o, String text) {
        Book b = books.get(o.symbol + "|" + o.type);
        b.buys.remove(o);
        b.sells.remove(o);
        report(o, "C", text, null);
    }

    /** The ~ORDERSTATE record, then on the next line the ~ORDEREVENT of the same step. The record (39 fields) is what MessageWindow.showMessage type 1, OutstandingOrdersFrame.upsertOrderByRef and
     *  applyFill, and TradeLogWindow.addTrade read. fill is the trade's ~TLOG row or null; a fill has its price in [5] as
     *  well as [8], since addTrade takes the trade's rate from [5]. [13] holds the word the client looks for after its
     *  first character (queued, changed, filled) or the reason of a reject; [38] is the placer (the account for SLF). */
    static String record(Order o, String code, String text, String[] fill) {
        String[] f = new String[39];
        Arrays.fill(f, "-");
        f[0] = o.account;
        f[1] = code;
        f[4] = String.valueOf(o.qty);
        f[5] = fill != null ? fill[3] : p(o.price);
        f[6] = String.valueOf(o.volume);
        f[7] = fill != null ? fill[2] : "0";
        f[8] = fill != null ? fill[3] : "0";
        f[9] = o.ref;
        f[10] = o.no;
        f[11] = o.symbol;
        f[12] = fill != null ? fill[5] : now(STAMP);
        f[13] = text;
        f[14] = o.side;
        f[15] = o.kind;
        f[16] = o.type;
        f[17] = fill != null ? fill[11] : "-";
        f[20] = f[37] = dash(o.remark);
        f[36] = o.remark.equals("") ? "" : "Y";
        f[38] = o.dealer;
        // the same step as MessageWindow.addOrderEvent reads it (~ORDEREVENT, see the header); [15] is [17], the ticket
        String status = code.startsWith("R") ? "R" : code.equals("P") ? "E" : code;
        String[] e = {text.equals("Order changed") ? "C" : "N", o.no, o.side, o.symbol, fill != null ? fill[2] : f[4], f[5], status, o.account, o.account,
            status.equals("E") ? f[6] : status.equals("R") ? text : "-", o.dealer, f[20], f[17], f[12], o.type, f[17]};
        return "~ORDERSTATE|" + String.join("|", f) + "\n~ORDEREVENT|" + String.join("|", e);
    }

    /** A record to the sessions of every user who may trade the order's account. */
    static void report(Order o, String code, String text, String[] fill) {
        String line = record(o, code, text, fill);
        for (Session s : sessions.values()) {
            if (account(s.user, o.account) != null) s.login.send(line);
        }
    }

    /** The quote and the books of a SYM|TYPE to the clients that watch them. */
    static void push(String key) {
        for (Client c : clients) {
            if (c.subscribed.contains(key)) c.send(quotes.get(key).line());
            for (String kind : new String[] {"MBO", "MBP"}) {
                if (c.bookSubscribed.contains(key + "|" + kind)) c.send(bookLine(key, kind));
            }
        }
    }

    static String bookLine(String key, String kind) {
        Quote q = quotes.get(key);
        Book b = books.get(key);
        return kind.equals("MBP") ? "~MBP|" + key + "|" + p(q.last) + "|" + limit(q.prev, 1) + "|" + limit(q.prev, -1) + "|" + Book.mbp(b.buys) + "|" + Book.mbp(b.sells)
                : "~MBO|" + key + "|" + p(q.last) + "|" + p(q.prev) + "|" + p(q.change()) + "|" + Book.mbo(b.buys) + "|" + Book.mbo(b.sells);
    }

    static Set<String> atRisk() {
        Set<String> ids = new HashSet<>();
        for (String[] r : accounts.values()) {
            if (equity(r)[4] < 30) ids.add(r[0]);
        }
        return ids;
    }

    /** ~ATRISK with the accounts the user may trade whose margin is under 30%, or null if there are none. */
    static String riskLine(String[] u) {
        StringBuilder risk = new StringBuilder();
        for (String[] r : accounts.values()) {
            double[] e = equity(r);
            if (account(u, r[0]) != null && e[4] < 30) risk.append('|').append(r[0]).append(',').append(r[2]).append(',').append(p(e[3])).append(',').append(p(e[4]));
        }
        return risk.length() > 0 ? "~ATRISK" + risk : null;
    }

    /** The clock the client shows for a UTC stamp: the hour + 5 on a 24-hour clock, as OutstandingOrdersFrame.shiftHour does. */
    static String clock(String stamp) {
        String[] t = stamp.substring(9, 17).split(":");
        return (Integer.parseInt(t[0]) + 5) % 24 + ":" + t[1] + ":" + t[2];
    }

    static String dash(String s) {
        return s.equals("") ? "-" : s;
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
