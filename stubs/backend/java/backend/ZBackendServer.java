/*
 * Stands in for the app's REST backend (api v0.4, the server ZServiceTask calls), together with
 * its SMS gateway (an OTP is "sent" by printing it) and its image host (/img/<name>.png answers a
 * solid-colour picture computed from the name). Not part of the app: the tests and the start run
 * it in-process, and its main method runs it alone. Every answer is computed from the request,
 * its headers and the in-memory state, which is loaded from seed.json at each start.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZBackendServer implements HttpHandler {

    private static final String API = "/api/v0.4/";

    private HttpServer server;
    private ExecutorService executor;
    private final Random random = new SecureRandom();

    /** The catalogue: countries, services, providers, offers... Read-only. */
    private JSONObject seed;

    /** State that calls change, keyed by id, in creation order. */
    private final Map<String, JSONObject> consumers = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> consumerServices = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> tickets = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    /** Last code sent, by phone number as the app sends it ("91-9876543210"). */
    private final Map<String, String> otps = new HashMap<String, String>();

    /** Set for the request being answered (requests are answered one at a time). */
    private Headers headers;
    private String imageBase;

    public static ZBackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        ZBackendServer backend = new ZBackendServer();
        try {
            backend.load();
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in cannot start: " + e, e);
        }
        backend.server.createContext("/", backend);
        backend.executor = Executors.newFixedThreadPool(4);
        backend.server.setExecutor(backend.executor);
        backend.server.start();
        return backend;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String getLastOtp(String phoneNumber) {
        String code = otps.get(phoneNumber);
        if (code == null && phoneNumber.indexOf('-') < 0) {
            for (Map.Entry<String, String> entry : otps.entrySet()) {
                if (entry.getKey().endsWith("-" + phoneNumber)) {
                    code = entry.getValue();
                }
            }
        }
        return code;
    }

    public static void main(String[] args) {
        ZBackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running at " + backend.getBaseUrl());
    }

    //------------------------------------ seed ------------------------------------------------//

    private void load() throws IOException, JSONException {
        InputStream in = ZBackendServer.class.getResourceAsStream("/seed.json");
        seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        for (JSONObject consumer : where("consumers", null, null)) {
            String[] pins = pinsFor(consumer.optString("pinCode"));
            consumer.put("countryPin", pins[0]);
            consumer.put("cityPin", pins[1]);
            consumers.put(consumer.getString("id"), consumer);
        }
        for (JSONObject consumerService : where("consumerServices", null, null)) {
            consumerServices.put(consumerService.getString("id"), consumerService);
        }
        for (JSONObject ticket : where("tickets", null, null)) {
            int time = ticket.getInt("time");
            Calendar start = day(System.currentTimeMillis(), ticket.getInt("dayFromToday"));
            start.set(Calendar.HOUR_OF_DAY, time / 100);
            start.set(Calendar.MINUTE, time % 100);
            placeInSlot(ticket, start.getTimeInMillis());
            tickets.put(ticket.getString("id"), ticket);
        }
    }

    /** {countryPin, cityPin} of a launched pincode: the ids of its country and city, else "". */
    private String[] pinsFor(String pinCode) throws JSONException {
        JSONObject launched = first(where("launchedPincodes", "pinCode", pinCode));
        if (launched == null) {
            return new String[] {"", ""};
        }
        JSONObject city = find("cities", launched.getString("cityId"));
        JSONObject state = find("states", city.getString("stateId"));
        return new String[] {state.getString("countryId"), city.getString("id")};
    }

    //------------------------------------ http ------------------------------------------------//

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] request = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            out = png(path.substring(5));
            type = "image/png";
        } else {
            Object answer;
            synchronized (this) {
                headers = exchange.getRequestHeaders();
                String host = headers.getFirst("Host");
                imageBase = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
                try {
                    String text = new String(request, StandardCharsets.UTF_8).trim();
                    JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                    answer = path.startsWith(API) ? route(path.substring(API.length()),
                            query(exchange.getRequestURI().getRawQuery()), body) : null;
                    if (answer == null) {
                        answer = error(404, "Unknown endpoint " + exchange.getRequestMethod() + " " + path);
                    }
                } catch (Exception e) {
                    answer = errorQuietly("Bad request: " + e);
                }
            }
            if (answer instanceof JSONObject && ((JSONObject) answer).has("error")
                    && ((JSONObject) answer).optInt("httpStatusCode") == 500) {
                status = 500;
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /** Raw query pairs, not URL-decoded (the app glues values on as they are). */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    map.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        return map;
    }

    private Object route(String route, Map<String, String> q, JSONObject body) throws Exception {
        if (route.equals("country/list")) return list(where("countries", null, null), "id", "countryPhoneCode", "shortCode", "countryName");
        if (route.equals("state/list")) return list(where("states", "countryId", q.get("countryId")), "id", "stateName", "countryId");
        if (route.equals("city/list")) return list(where("cities", "stateId", q.get("stateId")), "id", "cityName", "stateId");
        if (route.equals("consumer/recordInstallation")) return recordInstallation(body);
        if (route.equals("launch/isZoboLaunchedForPin")) return launchedForPin(body.optString("pinCode"));
        if (route.equals("consumer/sendOtp") || route.equals("consumer/resendOtp")) return sendOtp(body.optString("phoneNumber"));
        if (route.equals("consumer/verifyOtp")) return verifyOtp(body);
        if (route.equals("consumer/pins")) return consumerCall("pins", body);
        if (route.equals("consumer/findone")) return consumerCall("findone", body);
        if (route.equals("consumer/update")) return consumerCall("update", body);
        if (route.equals("consumer/setTerms")) return consumerCall("setTerms", body);
        if (route.equals("slider/getSliders")) return sliders();
        if (route.equals("homescreengridcell/list")) return gridCells();
        if (route.equals("callsupport/findone")) return seed.getJSONObject("callSupport");
        if (route.equals("service/listForConsumer")) return servicesForConsumer(consumer(body));
        if (route.equals("consumerservice/myServices")) return myServices(body);
        if (route.equals("consumerservice/add")) return addConsumerServices(body);
        if (route.equals("consumerservice/getConsumerServiceId")) return consumerServiceId(body);
        if (route.startsWith("consumerservice/")) return updateConsumerService(route.substring(16), body);
        if (route.equals("servicebrand/brands")) return brands(q.get("service"));
        if (route.equals("providerservice/providersByServiceIdAndPin")) return providers(q.get("serviceId"), body);
        if (route.equals("providerservice/servicesByProviderCodeAndPin")) return providerServices(body);
        if (route.startsWith("providerdetails/")) return providerDetails(route.substring(16));
        if (route.equals("serviceissue")) return list(where("serviceIssues", "service", q.get("serviceId")), "id", "description");
        if (route.equals("providerserviceratecard")) return rateCards(q.get("provider"), q.get("service"));
        if (route.equals("question")) return list(where("questions", "category", q.get("category")), "id", "name", "category");
        if (route.equals("providerserviceslot/info")) return slotInfo();
        if (route.equals("providerserviceslot/byDateRange")) return slotsByDateRange(body);
        if (route.equals("ticket")) return createTicket(body);
        if (route.equals("ticket/byId")) return ticketById(body.optString("id"));
        if (route.equals("ticket/cancel")) return cancelTicket(body.optString("id"));
        if (route.equals("feedback/create")) return createFeedback(body);
        if (route.equals("consumer/offers")) return offers(body);
        if (route.equals("consumer/providerServiceOffers")) return providerOffers(body);
        return null;
    }

    //------------------------------------ consumers -------------------------------------------//

    private Object recordInstallation(JSONObject body) throws JSONException {
        String phoneNumber = body.optString("phoneNumber");
        String providerCode = body.optString("providerCode");
        if (phoneNumber.length() == 0) {
            return error(400, "Phone number is required");
        }
        if (providerCode.length() > 0 && first(where("providers", "providerCode", providerCode)) == null) {
            return error(404, "Invalid vendor code " + providerCode);
        }
        JSONObject consumer = consumerByPhone(phoneNumber);
        boolean reinstall = consumer != null;
        if (!reinstall) {
            consumer = new JSONObject();
            consumer.put("id", UUID.randomUUID().toString());
            consumer.put("phoneNumber", phoneNumber);
            consumers.put(consumer.getString("id"), consumer);
        }
        String[] pins = pinsFor(body.optString("pinCode"));
        consumer.put("pinCode", body.optString("pinCode"));
        consumer.put("countryPin", pins[0]);
        consumer.put("cityPin", pins[1]);
        consumer.put("notifToken", body.optString("notifToken"));
        consumer.put("deviceOS", body.optString("deviceOS"));
        consumer.put("providerCode", providerCode);
        JSONObject answer = new JSONObject();
        answer.put("reinstall", reinstall);
        answer.put("phoneNumber", phoneNumber);
        return answer;
    }

    private Object launchedForPin(String pinCode) throws JSONException {
        JSONObject answer = new JSONObject();
        JSONObject launched = first(where("launchedPincodes", "pinCode", pinCode));
        answer.put("launch", launched != null);
        answer.put("pinCode", pinCode);
        if (launched == null) {
            answer.put("hint", "We have not launched at pincode " + pinCode + " yet. We will let you know when we do.");
        } else {
            answer.put("cityName", find("cities", launched.getString("cityId")).getString("cityName"));
        }
        return answer;
    }

    private Object sendOtp(String phoneNumber) throws JSONException {
        if (consumerByPhone(phoneNumber) == null) {
            return error(404, "Unknown phone number " + phoneNumber);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(phoneNumber, code);
        System.out.println("OTP for " + phoneNumber + ": " + code);
        JSONObject answer = new JSONObject();
        answer.put("httpStatusCode", 200);
        answer.put("httpStatus", "OK");
        answer.put("phoneNumber", phoneNumber);
        return answer;
    }

    private Object verifyOtp(JSONObject body) throws JSONException {
        String phoneNumber = body.optString("phoneNumber");
        JSONObject consumer = consumerByPhone(phoneNumber);
        String code = otps.get(phoneNumber);
        if (consumer == null || code == null || !code.equals(body.optString("otp"))) {
            return error(401, "Invalid OTP");
        }
        otps.remove(phoneNumber);
        if (!consumer.has("myServiceKey")) {
            consumer.put("myServiceKey", UUID.randomUUID().toString());
        }
        consumer.put("verified", true);
        JSONObject answer = pick(consumer, "id", "myServiceKey", "countryPin", "cityPin", "phoneNumber");
        answer.put("pinCode", consumer.optInt("pinCode"));
        if (consumer.optString("fullName").length() > 0) {
            answer.put("fullName", consumer.getString("fullName"));
        }
        return answer;
    }

    /** consumer/pins, findone, update and setTerms: all on the consumer the headers name. */
    private Object consumerCall(String call, JSONObject body) throws JSONException {
        JSONObject consumer = consumer(body);
        if (consumer == null) {
            return error(401, "Unknown consumer");
        }
        if (call.equals("pins")) {
            return pick(consumer, "countryPin", "cityPin");
        }
        if (call.equals("update")) {
            for (String key : new String[] {"fullName", "address", "state", "city", "pinCode"}) {
                if (body.has(key)) {
                    consumer.put(key, body.optString(key));
                }
            }
        }
        if (call.equals("setTerms")) {
            for (String key : new String[] {"termsVersion", "deviceId", "ipAddress"}) {
                consumer.put(key, body.opt(key));
            }
            consumer.put("termsAcceptedAt", System.currentTimeMillis());
            return pick(consumer, "id", "termsVersion", "termsAcceptedAt");
        }
        JSONObject answer = pick(consumer, "id", "fullName", "address", "state", "city", "phoneNumber");
        answer.put("pinCode", consumer.optInt("pinCode"));
        return answer;
    }

    /** By the consumer_id header, else the service key headers, else the body's consumerId/consumer. */
    private JSONObject consumer(JSONObject body) {
        JSONObject consumer = consumers.get(String.valueOf(headers.getFirst("consumer_id")));
        String key = headers.getFirst("my_service_key") != null ? headers.getFirst("my_service_key") : headers.getFirst("myservicekey");
        for (JSONObject each : consumers.values()) {
            if (consumer == null && key != null && key.equals(each.optString("myServiceKey"))) {
                consumer = each;
            }
        }
        if (consumer == null) {
            consumer = consumers.get(body.optString("consumerId", body.optString("consumer")));
        }
        return consumer;
    }

    private JSONObject consumerByPhone(String phoneNumber) {
        for (JSONObject consumer : consumers.values()) {
            if (consumer.optString("phoneNumber").equals(phoneNumber)) {
                return consumer;
            }
        }
        return null;
    }

    /** The city the consumer asks from: the city_pin header, else the consumer's own; null = anywhere. */
    private String cityPin(JSONObject consumer) {
        String pin = headers.getFirst("city_pin");
        if ((pin == null || pin.length() == 0) && consumer != null) {
            pin = consumer.optString("cityPin");
        }
        return pin == null || pin.length() == 0 ? null : pin;
    }

    //------------------------------------ home ------------------------------------------------//

    private Object sliders() throws JSONException {
        List<JSONObject> sliders = sorted(where("sliders", null, null), "order");
        JSONArray answer = new JSONArray();
        for (JSONObject slider : sliders) {
            JSONObject item = pick(slider, "id", "order");
            item.put("imageUrl", url(slider.getString("imageUrl")));
            answer.put(item);
        }
        return answer;
    }

    private Object gridCells() throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject cell : sorted(where("gridCells", null, null), "priority")) {
            JSONObject densities = new JSONObject();
            for (String density : new String[] {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"}) {
                densities.put("drawable-" + density, url(cell.getString("image") + "-" + density + ".png"));
            }
            JSONObject item = pick(cell, "id", "title", "priority", "nextScreenName");
            item.put("imageUrl", new JSONObject().put("android", densities));
            answer.put(item);
        }
        return answer;
    }

    //------------------------------------ consumer services -----------------------------------//

    private Object servicesForConsumer(JSONObject consumer) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject service : where("services", null, null)) {
            if (consumer == null || consumerService(consumer.getString("id"), service.getString("id")) == null) {
                answer.put(new JSONObject().put("service", service(service)));
            }
        }
        return answer;
    }

    private Object myServices(JSONObject body) throws JSONException {
        JSONObject consumer = consumer(body);
        if (consumer == null) {
            return error(401, "Unknown consumer");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject consumerService : consumerServices.values()) {
            if (consumerService.getString("consumer").equals(consumer.getString("id"))) {
                mine.add(consumerService);
            }
        }
        JSONArray answer = new JSONArray();
        for (JSONObject consumerService : page(mine, body)) {
            JSONObject ticket = openTicket(consumerService.getString("id"));
            String providerId = consumerService.optString("provider", ticket != null ? ticket.getString("provider") : "");
            JSONObject item = pick(consumerService, "id", "isPreferredProvider");
            item.put("service", service(find("services", consumerService.getString("service"))));
            if (consumerService.has("brand")) {
                JSONObject brand = find("brands", consumerService.getString("brand"));
                item.put("brand", pick(brand, "id", "label").put("logoUrls", url(brand.getString("logoUrls"))));
            }
            if (providerId.length() > 0) {
                item.put("provider", provider(find("providers", providerId)));
            }
            item.put("tickect", ticket != null);
            if (ticket != null) {
                item.put("bookedTicket", ticket.getString("id"));
                item.put("utcStartTime", ticket.getLong("utcStartTime"));
                item.put("description", ticket.getString("description"));
            }
            answer.put(item);
        }
        return answer;
    }

    /** arrayOrObject: one {consumerId, service, serviceLabel[, provider, isPreferredProvider]} or an array of them. */
    private Object addConsumerServices(JSONObject body) throws JSONException {
        JSONArray items = body.optJSONArray("arrayOrObject");
        if (items == null) {
            if (body.optJSONObject("arrayOrObject") == null) {
                return error(400, "arrayOrObject is required");
            }
            items = new JSONArray().put(body.getJSONObject("arrayOrObject"));
        }
        for (int index = 0; index < items.length(); index++) {
            JSONObject item = items.getJSONObject(index);
            JSONObject consumer = consumer(item);
            JSONObject service = find("services", item.optString("service"));
            String providerId = item.optString("provider");
            if (consumer == null) {
                return error(401, "Unknown consumer");
            }
            if (service == null) {
                return error(404, "Unknown service " + item.optString("service"));
            }
            if (providerId.length() > 0 && !offers(providerId, service.getString("id"))) {
                return error(404, "Provider " + providerId + " does not offer " + service.getString("label"));
            }
            if (providerId.length() == 0 && consumerService(consumer.getString("id"), service.getString("id")) != null) {
                return error(409, "Service already added");
            }
        }
        JSONArray answer = new JSONArray();
        for (int index = 0; index < items.length(); index++) {
            JSONObject item = items.getJSONObject(index);
            String consumerId = consumer(item).getString("id");
            JSONObject consumerService = consumerService(consumerId, item.getString("service"));
            if (consumerService == null) {
                consumerService = new JSONObject();
                consumerService.put("id", UUID.randomUUID().toString());
                consumerService.put("consumer", consumerId);
                consumerService.put("service", item.getString("service"));
                consumerService.put("isPreferredProvider", false);
                consumerServices.put(consumerService.getString("id"), consumerService);
            }
            if (item.optString("provider").length() > 0) {
                consumerService.put("provider", item.getString("provider"));
                consumerService.put("isPreferredProvider", item.optBoolean("isPreferredProvider"));
            }
            answer.put(rawConsumerService(consumerService));
        }
        return body.optJSONArray("arrayOrObject") != null ? answer : answer.get(0);
    }

    private Object consumerServiceId(JSONObject body) throws JSONException {
        JSONObject consumer = consumer(body);
        JSONObject consumerService = consumer == null ? null : consumerService(consumer.getString("id"), body.optString("service"));
        if (consumerService == null) {
            return error(404, "Service not in My Services");
        }
        return rawConsumerService(consumerService);
    }

    /** POST or PUT consumerservice/{id}: sets only the keys the body has; provider "null" clears it. */
    private Object updateConsumerService(String id, JSONObject body) throws JSONException {
        JSONObject consumerService = consumerServices.get(id);
        if (consumerService == null) {
            return error(404, "Unknown consumer service " + id);
        }
        String serviceId = consumerService.getString("service");
        String brandId = body.optString("brand");
        String providerId = body.optString("provider");
        if (body.has("brand") && !isNull(brandId)) {
            JSONObject brand = find("brands", brandId);
            if (brand == null || !contains(brand.optJSONArray("services"), serviceId)) {
                return error(404, "Unknown brand " + brandId + " for this service");
            }
        }
        if (body.has("provider") && !isNull(providerId) && !offers(providerId, serviceId)) {
            return error(404, "Provider " + providerId + " does not offer this service");
        }
        if (body.has("brand")) {
            consumerService.put("brand", isNull(brandId) ? null : brandId);
        }
        if (body.has("provider")) {
            consumerService.put("provider", isNull(providerId) ? null : providerId);
        }
        if (body.has("isPreferredProvider")) {
            consumerService.put("isPreferredProvider", body.optBoolean("isPreferredProvider"));
        }
        if (!consumerService.has("provider")) {
            consumerService.put("isPreferredProvider", false);
        }
        return rawConsumerService(consumerService);
    }

    /** A consumer service as stored: brand and provider as plain ids. */
    private JSONObject rawConsumerService(JSONObject consumerService) throws JSONException {
        JSONObject answer = pick(consumerService, "id", "consumer", "service", "brand", "provider", "isPreferredProvider");
        JSONObject ticket = openTicket(consumerService.getString("id"));
        if (ticket != null) {
            answer.put("bookedTicket", ticket.getString("id"));
        }
        return answer;
    }

    private JSONObject consumerService(String consumerId, String serviceId) {
        for (JSONObject consumerService : consumerServices.values()) {
            if (consumerService.optString("consumer").equals(consumerId) && consumerService.optString("service").equals(serviceId)) {
                return consumerService;
            }
        }
        return null;
    }

    //------------------------------------ brands and providers --------------------------------//

    private Object brands(String serviceId) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject brand : where("brands", null, null)) {
            if (contains(brand.optJSONArray("services"), serviceId)) {
                answer.put(new JSONObject().put("brand", pick(brand, "id", "label").put("logoUrls", url(brand.getString("logoUrls")))));
            }
        }
        return answer;
    }

    private Object providers(String serviceId, JSONObject body) throws JSONException {
        String pin = cityPin(consumer(body));
        JSONArray answer = new JSONArray();
        for (JSONObject provider : where("providers", null, null)) {
            if (contains(provider.optJSONArray("services"), serviceId) && serves(provider, pin)) {
                answer.put(new JSONObject().put("provider", provider(provider)));
            }
        }
        return answer;
    }

    /** The services of the provider with that vendor code, when it serves the consumer's city. */
    private Object providerServices(JSONObject body) throws JSONException {
        JSONObject provider = first(where("providers", "providerCode", body.optString("providerCode")));
        if (provider == null) {
            return error(404, "Invalid vendor code " + body.optString("providerCode"));
        }
        List<JSONObject> services = new ArrayList<JSONObject>();
        if (serves(provider, cityPin(consumer(body)))) {
            for (int index = 0; index < provider.getJSONArray("services").length(); index++) {
                services.add(find("services", provider.getJSONArray("services").getString(index)));
            }
        }
        JSONArray providerServices = new JSONArray();
        for (JSONObject service : page(services, body)) {
            providerServices.put(new JSONObject().put("provider", provider.getString("id")).put("service", service(service)));
        }
        return new JSONObject().put("providerObj", provider(provider)).put("providerServices", providerServices);
    }

    private Object providerDetails(String id) throws JSONException {
        JSONObject provider = find("providers", id);
        if (provider == null) {
            return error(404, "Unknown provider " + id);
        }
        JSONObject answer = provider(provider);
        answer.put("about", provider.optString("about"));
        answer.put("profileImageUrl", url(provider.optString("profileImageUrl")));
        JSONArray media = new JSONArray();
        JSONArray files = provider.optJSONArray("mediaFiles");
        for (int index = 0; files != null && index < files.length(); index++) {
            media.put(url(files.getString(index)));
        }
        answer.put("mediaFiles", media);
        return answer;
    }

    private Object rateCards(String providerId, String serviceId) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject rateCard : where("rateCards", "provider", providerId)) {
            if (rateCard.getString("service").equals(serviceId)) {
                answer.put(pick(rateCard, "provider", "service", "ratecard"));
            }
        }
        return answer;
    }

    private boolean offers(String providerId, String serviceId) {
        JSONObject provider = find("providers", providerId);
        return provider != null && contains(provider.optJSONArray("services"), serviceId);
    }

    private static boolean serves(JSONObject provider, String cityPin) {
        return cityPin == null || contains(provider.optJSONArray("cities"), cityPin);
    }

    //------------------------------------ slots and tickets -----------------------------------//

    private Object slotInfo() throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject answer = new JSONObject();
        answer.put("nowServerUTCTime", now);
        answer.put("disabledTillUTCTime", now + 2 * 60 * 60 * 1000L);
        answer.put("totalSvcSlotDays", seed.getInt("slotDays"));
        return answer;
    }

    /** Each day from today on, within startDate..endDate, with each daily slot's places left. */
    private Object slotsByDateRange(JSONObject body) throws Exception {
        String providerId = body.optString("provider");
        String serviceId = body.optString("service");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        String startDate = format.format(format.parse(body.optString("startDate")));
        String endDate = format.format(format.parse(body.optString("endDate")));
        if (!offers(providerId, serviceId)) {
            return error(404, "Provider " + providerId + " does not offer service " + serviceId);
        }
        JSONArray slots = find("providers", providerId).getJSONArray("slots");
        JSONArray answer = new JSONArray();
        for (int dayIndex = 0; dayIndex < seed.getInt("slotDays"); dayIndex++) {
            Calendar day = day(System.currentTimeMillis(), dayIndex);
            String dayKey = format.format(day.getTime());
            if (dayKey.compareTo(startDate) < 0 || dayKey.compareTo(endDate) > 0) {
                continue;
            }
            JSONArray daySlots = new JSONArray();
            for (int index = 0; index < slots.length(); index++) {
                JSONObject slot = slots.getJSONObject(index);
                int left = slot.getInt("capacity") - taken(providerId, serviceId, dayKey, slot.getInt("time"));
                daySlots.put(new JSONObject().put("time", slot.getInt("time")).put("capacity", left));
            }
            day.set(Calendar.HOUR_OF_DAY, 12);
            answer.put(new JSONObject().put("date", day.getTimeInMillis()).put("slots", daySlots));
        }
        return answer;
    }

    /** Takes a place in the provider's slot at utcStartTime; a full slot answers HTTP 500. */
    private Object createTicket(JSONObject body) throws JSONException {
        JSONObject consumer = consumer(body);
        String serviceId = body.optString("serviceId");
        String providerId = body.optString("providerId");
        String offerId = body.optString("providerServiceOffer");
        if (consumer == null) {
            return error(401, "Unknown consumer");
        }
        if (!offers(providerId, serviceId)) {
            return error(404, "Provider " + providerId + " does not offer service " + serviceId);
        }
        JSONObject consumerService = consumerService(consumer.getString("id"), serviceId);
        if (consumerService == null) {
            return error(404, "Add the service to My Services first");
        }
        if (openTicket(consumerService.getString("id")) != null) {
            return error(409, "This service is already booked");
        }
        if (offerId.length() > 0 && find("offers", offerId) == null) {
            return error(404, "Unknown offer " + offerId);
        }
        JSONObject ticket = new JSONObject();
        ticket.put("id", UUID.randomUUID().toString());
        ticket.put("consumer", consumer.getString("id"));
        ticket.put("consumerService", consumerService.getString("id"));
        ticket.put("service", serviceId);
        ticket.put("provider", providerId);
        ticket.put("description", body.optString("description"));
        ticket.put("status", "booked");
        if (offerId.length() > 0) {
            ticket.put("offer", offerId);
        }
        placeInSlot(ticket, Long.parseLong(body.optString("utcStartTime")));
        int dayIndex = -1;
        for (int index = 0; index < seed.getInt("slotDays"); index++) {
            if (dayKey(day(System.currentTimeMillis(), index)).equals(ticket.getString("slotDay"))) {
                dayIndex = index;
            }
        }
        JSONObject slot = null;
        for (JSONObject each : list(find("providers", providerId).getJSONArray("slots"))) {
            if (each.getInt("time") == ticket.getInt("slotTime")) {
                slot = each;
            }
        }
        if (dayIndex < 0 || slot == null) {
            return error(404, "The provider has no slot at that time");
        }
        if (taken(providerId, serviceId, ticket.getString("slotDay"), slot.getInt("time")) >= slot.getInt("capacity")) {
            return error(500, "The slot is already booked");
        }
        JSONObject agent = find("providers", providerId).optJSONObject("agent");
        if (agent != null) {
            ticket.put("agent", new JSONObject(agent.toString()));
        }
        if (!consumerService.has("provider")) {
            consumerService.put("provider", providerId);
        }
        tickets.put(ticket.getString("id"), ticket);
        return ticket(ticket);
    }

    private Object ticketById(String id) throws JSONException {
        JSONObject ticket = tickets.get(id);
        return ticket == null ? error(404, "Unknown ticket " + id) : ticket(ticket);
    }

    private Object cancelTicket(String id) throws JSONException {
        JSONObject ticket = tickets.get(id);
        if (ticket == null || !ticket.getString("status").equals("booked")) {
            return error(409, "No open ticket " + id);
        }
        ticket.put("status", "cancelled");
        return ticket(ticket);
    }

    /** serviceComplete {replies, noOfStars} completes the ticket; serviceDecline {questionId} declines it. */
    private Object createFeedback(JSONObject body) throws JSONException {
        JSONObject ticket = tickets.get(body.optString("ticketId"));
        if (ticket == null || !ticket.getString("status").equals("booked")) {
            return error(409, "No open ticket " + body.optString("ticketId"));
        }
        if (body.optJSONObject("serviceComplete") == null && body.optJSONObject("serviceDecline") == null) {
            return error(400, "serviceComplete or serviceDecline is required");
        }
        JSONObject feedback = pick(body, "ticketId", "serviceComplete", "serviceDecline");
        feedback.put("id", UUID.randomUUID().toString());
        feedback.put("createdAt", System.currentTimeMillis());
        feedbacks.add(feedback);
        ticket.put("status", body.has("serviceComplete") ? "completed" : "declined");
        return new JSONObject().put("id", feedback.getString("id")).put("ticketId", ticket.getString("id"))
                .put("ticketStatus", ticket.getString("status"));
    }

    /** The ticket as ticket/byId answers it: the agent under providerUserId once one is assigned. */
    private JSONObject ticket(JSONObject ticket) throws JSONException {
        JSONObject answer = pick(ticket, "id", "description", "utcStartTime", "status");
        answer.put("serviceId", ticket.getString("service"));
        answer.put("providerId", ticket.getString("provider"));
        answer.put("consumerId", ticket.getString("consumer"));
        if (ticket.has("offer")) {
            JSONObject offer = find("offers", ticket.getString("offer"));
            answer.put("providerServiceOffer", pick(offer, "id", "title"));
        }
        JSONObject agent = ticket.optJSONObject("agent");
        answer.put("showAgent", agent != null);
        if (agent != null) {
            JSONObject user = pick(agent, "id", "fullName", "mobileNumber", "contactNumber", "avgStarRating");
            user.put("provider", ticket.getString("provider"));
            user.put("imageUrl", url(agent.optString("imageUrl")));
            answer.put("providerUserId", user);
        }
        return answer;
    }

    private void placeInSlot(JSONObject ticket, long utcStartTime) throws JSONException {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(utcStartTime);
        ticket.put("utcStartTime", utcStartTime);
        ticket.put("slotDay", dayKey(start));
        ticket.put("slotTime", start.get(Calendar.HOUR_OF_DAY) * 100 + start.get(Calendar.MINUTE));
    }

    /** Places taken in a slot: tickets there that are not cancelled. */
    private int taken(String providerId, String serviceId, String dayKey, int time) {
        int count = 0;
        for (JSONObject ticket : tickets.values()) {
            if (ticket.optString("provider").equals(providerId) && ticket.optString("service").equals(serviceId)
                    && ticket.optString("slotDay").equals(dayKey) && ticket.optInt("slotTime") == time
                    && !ticket.optString("status").equals("cancelled")) {
                count++;
            }
        }
        return count;
    }

    private JSONObject openTicket(String consumerServiceId) {
        for (JSONObject ticket : tickets.values()) {
            if (ticket.optString("consumerService").equals(consumerServiceId) && ticket.optString("status").equals("booked")) {
                return ticket;
            }
        }
        return null;
    }

    //------------------------------------ offers ----------------------------------------------//

    /** Running offers of providers serving the consumer's city, paged by limit and skip. */
    private Object offers(JSONObject body) throws JSONException {
        JSONObject consumer = consumer(body);
        String pin = cityPin(consumer);
        List<JSONObject> running = new ArrayList<JSONObject>();
        for (JSONObject offer : where("offers", null, null)) {
            if (isRunning(offer) && serves(find("providers", offer.getString("provider")), pin)) {
                running.add(offer);
            }
        }
        JSONArray answer = new JSONArray();
        for (JSONObject offer : page(running, body)) {
            answer.put(offerWrapper(offer, consumer));
        }
        return answer;
    }

    private Object providerOffers(JSONObject body) throws JSONException {
        JSONObject consumer = consumer(body);
        JSONArray answer = new JSONArray();
        for (JSONObject offer : where("offers", "provider", body.optString("provider"))) {
            if (isRunning(offer) && offer.getString("service").equals(body.optString("service"))) {
                answer.put(offerWrapper(offer, consumer));
            }
        }
        return answer;
    }

    /** {providerServiceOffer, service, provider, meta}; meta is what this consumer has of the offer's service. */
    private JSONObject offerWrapper(JSONObject offer, JSONObject consumer) throws JSONException {
        JSONObject item = pick(offer, "id", "title", "description", "highLights", "packages");
        int booked = 0;
        for (JSONObject ticket : tickets.values()) {
            if (offer.getString("id").equals(ticket.optString("offer")) && !ticket.getString("status").equals("cancelled")) {
                booked++;
            }
        }
        item.put("bookingCount", offer.optInt("bookingCount") + booked);
        item.put("utcStartTime", day(System.currentTimeMillis(), offer.getInt("startDaysFromToday")).getTimeInMillis());
        item.put("utcEndTime", day(System.currentTimeMillis(), offer.getInt("endDaysFromToday") + 1).getTimeInMillis() - 1000);
        JSONArray images = new JSONArray();
        for (int index = 0; index < offer.getJSONArray("imageUrls").length(); index++) {
            images.put(url(offer.getJSONArray("imageUrls").getString(index)));
        }
        item.put("imageUrls", images);
        JSONObject wrapper = new JSONObject();
        wrapper.put("providerServiceOffer", item);
        wrapper.put("service", service(find("services", offer.getString("service"))));
        wrapper.put("provider", provider(find("providers", offer.getString("provider"))));
        JSONObject consumerService = consumer == null ? null : consumerService(consumer.getString("id"), offer.getString("service"));
        if (consumerService != null) {
            JSONObject meta = new JSONObject();
            meta.put("consumerServiceId", consumerService.getString("id"));
            meta.put("isPreferredProvider", consumerService.optBoolean("isPreferredProvider")
                    && offer.getString("provider").equals(consumerService.optString("provider")));
            JSONObject ticket = openTicket(consumerService.getString("id"));
            if (ticket != null) {
                meta.put("bookedTicketId", ticket.getString("id"));
                if (offer.getString("id").equals(ticket.optString("offer"))) {
                    meta.put("bookedOfferTicketId", ticket.getString("id"));
                }
            }
            wrapper.put("meta", meta);
        }
        return wrapper;
    }

    private static boolean isRunning(JSONObject offer) {
        return offer.optInt("startDaysFromToday") <= 0 && offer.optInt("endDaysFromToday") >= 0;
    }

    //------------------------------------ shapes and helpers ----------------------------------//

    private JSONObject service(JSONObject service) throws JSONException {
        return pick(service, "id", "categoryId", "label", "hasBrand").put("iconUrls", url(service.getString("iconUrls")));
    }

    private JSONObject provider(JSONObject provider) throws JSONException {
        return pick(provider, "id", "companyName", "providerCode", "primaryContactNumber", "avgStarRating", "address", "email")
                .put("logoUrl", url(provider.getString("logoUrl")));
    }

    private static JSONObject error(int code, String hint) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("error", new JSONObject().put("hint", hint));
        answer.put("httpStatusCode", code);
        answer.put("httpStatus", code == 500 ? "Internal Server Error" : code == 404 ? "Not Found" : code == 409 ? "Conflict"
                : code == 401 ? "Unauthorized" : "Bad Request");
        return answer;
    }

    private static Object errorQuietly(String hint) {
        try {
            return error(400, hint);
        } catch (JSONException e) {
            return "{\"error\":{\"hint\":\"Bad request\"},\"httpStatusCode\":400}";
        }
    }

    /** An image path of the seed as an absolute URL on this server, as the request reached it. */
    private String url(String path) {
        return path.length() == 0 || path.startsWith("http") ? path : imageBase + path;
    }

    /** A small PNG of one colour, the colour hashed from the image name. */
    private static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() & 0xBFBFBF) | 0x404040;
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The keys of source that it has, copied into a new object. */
    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : keys) {
            if (source.has(key)) {
                answer.put(key, source.get(key));
            }
        }
        return answer;
    }

    private static JSONArray list(List<JSONObject> items, String... keys) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject item : items) {
            answer.put(pick(item, keys));
        }
        return answer;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int index = 0; array != null && index < array.length(); index++) {
            items.add(array.optJSONObject(index));
        }
        return items;
    }

    /** Seed items of a table whose key equals value (all of them when key is null). */
    private List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject item : list(seed.optJSONArray(table))) {
            if (key == null || item.optString(key).equals(value)) {
                items.add(item);
            }
        }
        return items;
    }

    private JSONObject find(String table, String id) {
        return first(where(table, "id", id));
    }

    private static JSONObject first(List<JSONObject> items) {
        return items.isEmpty() ? null : items.get(0);
    }

    private static boolean contains(JSONArray array, String value) {
        for (int index = 0; array != null && index < array.length(); index++) {
            if (array.optString(index).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNull(String value) {
        return value.length() == 0 || value.equals("null");
    }

    private static List<JSONObject> sorted(List<JSONObject> items, final String key) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject left, JSONObject right) {
                return left.optInt(key) - right.optInt(key);
            }
        });
        return items;
    }

    /** The part of items the body's skip and limit select (all when there is no limit). */
    private static List<JSONObject> page(List<JSONObject> items, JSONObject body) {
        int skip = Math.min(Math.max(body.optInt("skip"), 0), items.size());
        int limit = body.optInt("limit", items.size());
        return items.subList(skip, Math.min(items.size(), skip + Math.max(limit, 0)));
    }

    /** Local midnight of the day of time, moved by days (the server's time zone is the device's). */
    private static Calendar day(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static String dayKey(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
