/*
 * Stand-in for the auth part of the Gamebase gateway (a game server, not rebuilt here). It keeps
 * in memory, as a plain server would: members with one token per login and their IdP mappings
 * (an IdP user is told by the credential that its IdP issued: the authorization code, else the
 * access token), forcing-mapping tickets for an IdP user already mapped to another member, and
 * transfer accounts with an id, a password and a fail count. An idPInfo whose clientId is not the
 * one that the launching data gives its IdP fails as an IdP login would. IdP users named in
 * gateway-auth.json (resource beside this class) are banned. Failures carry the server result
 * codes that base/GamebaseError.java maps. GatewayServer registers it under productId "gateway".
 */
package com.zenviren.mummy.standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayAuth {
    /** The apiIds this stand-in answers (productId "gateway"). */
    public static final String[] API_IDS = {"idPLogin", "tokenLogin", "addMapping", "removeMapping", "logout",
            "withdraw", "getTransferAccount", "issueTransferAccount", "renewTransferAccount",
            "transferAccountWithIdPLogin"};

    private static final long TICKET_LIFETIME = 10 * 60 * 1000L;
    private static final int TRANSFER_FAILS_TO_BLOCK = 5;
    private static final long TRANSFER_BLOCK_TIME = 60 * 60 * 1000L;
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private static final class Member {
        String userId;
        String appId;
        long regDate;
        long lastLoginDate;
        /** idPCode -> the IdP user. */
        final Map<String, String> auths = new LinkedHashMap<>();
        Transfer transfer;
    }

    private static final class Session {
        String userId;
        String idPCode;
    }

    private static final class Ticket {
        String key;
        String userId;
        String mappedUserId;
        String idPCode;
        String idPUser;
        long expirationDate;
        boolean used;
    }

    private static final class Transfer {
        String id;
        String password;
        String userId;
        int failCount;
        long regDate;
        long blockEndDate;
    }

    /** A refused request: the server result code, its message and the body's extra fields. */
    private static final class Refusal extends Exception {
        final int code;
        final JSONObject body = new JSONObject();

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }

        Refusal with(String name, Object value) throws JSONException {
            body.put(name, value);
            return this;
        }
    }

    private final Map<String, Member> members = new HashMap<>();
    /** idPCode + " " + IdP user -> userId. */
    private final Map<String, String> idPUsers = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Transfer> transfers = new HashMap<>();
    private final JSONArray bans;
    private final GatewayServer gateway;
    private final SecureRandom random = new SecureRandom();

    /** Answers the auth APIs of the given gateway, with the bans of gateway-auth.json. */
    public static GatewayAuth register(GatewayServer gateway) throws IOException, JSONException {
        GatewayAuth auth = new GatewayAuth(gateway, GatewayServer.read("gateway-auth.json"));
        for (String apiId : API_IDS) {
            gateway.register("gateway", apiId, auth::answer);
        }
        return auth;
    }

    /**
     * With the data file's content: {"bans": [{"idPCode", "idPUser", "banType", "beginDate",
     * "endDate" (0: none), "message"}]}.
     */
    private GatewayAuth(GatewayServer gateway, String data) throws JSONException {
        this.gateway = gateway;
        bans = new JSONObject(data).getJSONArray("bans");
    }

    /**
     * Answers one request envelope (productId "gateway", apiId, appId, parameters, headers and
     * payload, parsed by GatewayServer) with the API's fields; GatewayServer adds the success
     * header, a refusal carries its own.
     */
    public synchronized JSONObject answer(JSONObject request) throws JSONException {
        try {
            return serve(request.getString("apiId"), request);
        } catch (Refusal refusal) {
            JSONObject header = GatewayServer.fail(refusal.code, refusal.getMessage()).getJSONObject("header")
                    .put("traceError", new JSONObject().put("productId", "gateway").put("throwPoint", "gateway")
                            .put("resultCode", refusal.code).put("resultMessage", refusal.getMessage()));
            if (refusal.body.has("authPolicy")) {
                header.put("authPolicy", refusal.body.remove("authPolicy"));
            }
            return refusal.body.put("header", header);
        }
    }

    private JSONObject serve(String apiId, JSONObject request) throws Refusal, JSONException {
        JSONObject parameters = request.optJSONObject("parameters");
        if (parameters == null) {
            parameters = new JSONObject();
        }
        JSONObject payload = request.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        JSONObject headers = request.optJSONObject("headers");
        String token = headers == null ? null : headers.optString("X-TCGB-Access-Token", null);
        String appId = request.optString("appId");
        switch (apiId) {
            case "idPLogin":
                return idPLogin(appId, payload.getJSONObject("idPInfo"));
            case "tokenLogin":
                return tokenLogin(token, payload.getJSONObject("tokenInfo"));
            case "addMapping":
                return addMapping(session(token, parameters), token, parameters, payload.getJSONObject("idPInfo"));
            case "removeMapping":
                return removeMapping(session(token, parameters), parameters.getString("idPCode"));
            case "logout":
                session(token, parameters);
                sessions.remove(token);
                return new JSONObject();
            case "withdraw":
                return withdraw(token, parameters);
            case "getTransferAccount":
                return transferJson(transferOf(member(session(token, parameters))));
            case "issueTransferAccount":
                return issueTransferAccount(member(session(token, parameters)));
            case "renewTransferAccount":
                return renewTransferAccount(member(session(token, parameters)), payload);
            case "transferAccountWithIdPLogin":
                return transferAccountWithIdPLogin(appId, payload);
            default:
                throw new Refusal(-4040101, "Not supported API: " + apiId);
        }
    }

    private JSONObject idPLogin(String appId, JSONObject idPInfo) throws Refusal, JSONException {
        String idPCode = idPInfo.getString("idPCode");
        String idPUser = idPUser(idPInfo);
        String userId = idPUsers.get(idPCode + " " + idPUser);
        checkBan(idPCode, idPUser, userId);
        Member member = userId == null ? newMember(appId, idPCode, idPUser) : members.get(userId);
        return login(member, idPCode);
    }

    private JSONObject tokenLogin(String token, JSONObject tokenInfo) throws Refusal, JSONException {
        Session session = token == null ? null : sessions.get(token);
        String idPCode = tokenInfo.getString("idPCode");
        if (session == null || !token.equals(tokenInfo.optString("accessToken"))) {
            throw new Refusal(-4010203, "Invalid token")
                    .with("authPolicy", authPolicy(true, false));
        }
        Member member = members.get(session.userId);
        if (!member.auths.containsKey(idPCode)) {
            throw new Refusal(-4010203, "The member has no " + idPCode + " mapping")
                    .with("authPolicy", authPolicy(true, true));
        }
        checkBan(idPCode, member.auths.get(idPCode), member.userId);
        sessions.remove(token);
        return login(member, idPCode);
    }

    private JSONObject addMapping(Session session, String token, JSONObject parameters, JSONObject idPInfo)
            throws Refusal, JSONException {
        Member member = member(session);
        String idPCode = idPInfo.getString("idPCode");
        String idPUser = idPUser(idPInfo);
        if ("guest".equalsIgnoreCase(idPCode)) {
            throw new Refusal(-4120405, "A guest IdP cannot be added");
        }
        String key = parameters.optString("forcingMappingKey", "");
        if (parameters.optBoolean("forcing") && !key.isEmpty()) {
            Ticket ticket = tickets.get(key);
            if (ticket == null) {
                throw new Refusal(-4040404, "No such forcing mapping key");
            } else if (ticket.used) {
                throw new Refusal(-4100404, "The forcing mapping key is used");
            } else if (ticket.expirationDate < System.currentTimeMillis()) {
                throw new Refusal(-4100405, "The forcing mapping key is expired");
            } else if (!ticket.idPCode.equals(idPCode)) {
                throw new Refusal(-4000410, "The key is for another IdP");
            } else if (!ticket.idPUser.equals(idPUser) || !ticket.userId.equals(member.userId)) {
                throw new Refusal(-4000411, "The key is for another IdP user");
            }
            ticket.used = true;
            Member mapped = members.get(ticket.mappedUserId);
            if (mapped != null) {
                mapped.auths.remove(idPCode);
            }
        } else {
            String mappedUserId = idPUsers.get(idPCode + " " + idPUser);
            if (mappedUserId != null && !mappedUserId.equals(member.userId)) {
                Ticket ticket = new Ticket();
                ticket.key = newCode(32);
                ticket.userId = member.userId;
                ticket.mappedUserId = mappedUserId;
                ticket.idPCode = idPCode;
                ticket.idPUser = idPUser;
                ticket.expirationDate = System.currentTimeMillis() + TICKET_LIFETIME;
                tickets.put(ticket.key, ticket);
                JSONObject json = new JSONObject().put("idPCode", idPCode).put("userId", member.userId)
                        .put("mappedUserId", mappedUserId).put("expirationDate", ticket.expirationDate)
                        .put("forcingMappingKey", ticket.key);
                throw new Refusal(-4120401, "The IdP user is mapped to another member")
                        .with("member", new JSONObject().put("forcingMappingTicket", json));
            }
        }
        if (member.auths.containsKey(idPCode)) {
            throw new Refusal(-4120402, "The member already has a " + idPCode + " mapping");
        }
        member.auths.put(idPCode, idPUser);
        idPUsers.put(idPCode + " " + idPUser, member.userId);
        return new JSONObject().put("member", memberJson(member)).put("token", tokenJson(token));
    }

    private JSONObject removeMapping(Session session, String idPCode) throws Refusal, JSONException {
        Member member = member(session);
        if (!member.auths.containsKey(idPCode)) {
            throw new Refusal(-4000404, "The member has no " + idPCode + " mapping");
        } else if (member.auths.size() == 1) {
            throw new Refusal(-4060401, "The last mapping cannot be removed");
        } else if (idPCode.equals(session.idPCode)) {
            throw new Refusal(-4050201, "The IdP of this login cannot be removed");
        }
        idPUsers.remove(idPCode + " " + member.auths.remove(idPCode));
        return new JSONObject().put("member", memberJson(member));
    }

    private JSONObject withdraw(String token, JSONObject parameters) throws Refusal {
        Member member = members.get(session(token, parameters).userId);
        if (member == null) {
            throw new Refusal(-4100401, "The member is withdrawn");
        }
        remove(member);
        return new JSONObject();
    }

    private JSONObject issueTransferAccount(Member member) throws JSONException {
        if (member.transfer == null) {
            Transfer transfer = new Transfer();
            transfer.userId = member.userId;
            transfer.id = newTransferId();
            transfer.password = newCode(8);
            transfer.regDate = System.currentTimeMillis();
            transfers.put(transfer.id, transfer);
            member.transfer = transfer;
        }
        return transferJson(member.transfer);
    }

    private JSONObject renewTransferAccount(Member member, JSONObject payload) throws Refusal, JSONException {
        Transfer transfer = transferOf(member);
        boolean auto = "AUTO".equals(payload.getString("renewalModeType"));
        boolean newId = "ID_PASSWORD".equals(payload.getString("renewalTargetType"));
        JSONObject account = payload.optJSONObject("account");
        String id = auto ? newTransferId() : account.optString("id", null);
        if (newId && !id.equals(transfer.id)) {
            if (transfers.containsKey(id)) {
                throw new Refusal(-4000925, "The transfer account id is taken");
            }
            transfers.remove(transfer.id);
            transfer.id = id;
            transfers.put(id, transfer);
        }
        transfer.password = auto ? newCode(8) : account.getString("password");
        transfer.failCount = 0;
        transfer.blockEndDate = 0;
        return transferJson(transfer);
    }

    private JSONObject transferAccountWithIdPLogin(String appId, JSONObject payload) throws Refusal, JSONException {
        JSONObject account = payload.getJSONObject("account");
        Transfer transfer = transfers.get(account.optString("id"));
        if (transfer == null) {
            throw new Refusal(-4040920, "No such transfer account id");
        }
        long now = System.currentTimeMillis();
        if (transfer.blockEndDate > now) {
            throw new Refusal(-4000901, "The transfer account is blocked")
                    .with("failTransferAccount", failJson(appId, transfer));
        }
        if (!transfer.password.equals(account.optString("password"))) {
            transfer.failCount++;
            if (transfer.failCount >= TRANSFER_FAILS_TO_BLOCK) {
                transfer.blockEndDate = now + TRANSFER_BLOCK_TIME;
            }
            throw new Refusal(-4000927, "Wrong transfer account password")
                    .with("failTransferAccount", failJson(appId, transfer));
        }
        transfer.failCount = 0;
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        String idPCode = idPInfo.getString("idPCode");
        String idPUser = idPUser(idPInfo);
        Member member = members.get(transfer.userId);
        String deviceUserId = idPUsers.get(idPCode + " " + idPUser);
        Member device = deviceUserId == null ? null : members.get(deviceUserId);
        if (device != null && device != member) {
            device.auths.remove(idPCode);
            if (device.auths.isEmpty()) {
                remove(device);
            }
        }
        String oldGuest = member.auths.put(idPCode, idPUser);
        if (oldGuest != null) {
            idPUsers.remove(idPCode + " " + oldGuest);
        }
        idPUsers.put(idPCode + " " + idPUser, member.userId);
        return login(member, idPCode);
    }

    private JSONObject login(Member member, String idPCode) throws JSONException {
        String token = UUID.randomUUID().toString();
        Session session = new Session();
        session.userId = member.userId;
        session.idPCode = idPCode;
        sessions.put(token, session);
        member.lastLoginDate = System.currentTimeMillis();
        return new JSONObject().put("member", memberJson(member)).put("token", tokenJson(token));
    }

    private Member newMember(String appId, String idPCode, String idPUser) {
        Member member = new Member();
        do {
            member.userId = newCode(20).toUpperCase();
        } while (members.containsKey(member.userId));
        member.appId = appId;
        member.regDate = System.currentTimeMillis();
        member.auths.put(idPCode, idPUser);
        members.put(member.userId, member);
        idPUsers.put(idPCode + " " + idPUser, member.userId);
        return member;
    }

    private void remove(Member member) {
        members.remove(member.userId);
        for (Map.Entry<String, String> auth : member.auths.entrySet()) {
            idPUsers.remove(auth.getKey() + " " + auth.getValue());
        }
        sessions.values().removeIf(session -> session.userId.equals(member.userId));
        if (member.transfer != null) {
            transfers.remove(member.transfer.id);
        }
    }

    /** The session of the request's access token, which must belong to the userId parameter. */
    private Session session(String token, JSONObject parameters) throws Refusal {
        Session session = token == null ? null : sessions.get(token);
        String userId = parameters.optString("userId", null);
        if (session == null || userId != null && !userId.equals(session.userId)) {
            throw new Refusal(-4010101, "Not logged in");
        }
        return session;
    }

    private Member member(Session session) throws Refusal {
        Member member = members.get(session.userId);
        if (member == null) {
            throw new Refusal(-4040401, "No such member");
        }
        return member;
    }

    private static Transfer transferOf(Member member) throws Refusal {
        if (member.transfer == null) {
            throw new Refusal(-4040403, "No transfer account issued");
        }
        return member.transfer;
    }

    private void checkBan(String idPCode, String idPUser, String userId) throws Refusal, JSONException {
        for (int i = 0; i < bans.length(); i++) {
            JSONObject ban = bans.getJSONObject(i);
            long endDate = ban.optLong("endDate");
            if (idPCode.equals(ban.getString("idPCode")) && idPUser.equals(ban.getString("idPUser"))
                    && (endDate == 0 || endDate > System.currentTimeMillis())) {
                JSONObject json = new JSONObject().put("userId", userId)
                        .put("banType", ban.getString("banType"))
                        .put("beginDate", ban.optLong("beginDate"))
                        .put("endDate", endDate)
                        .put("message", ban.getString("message"));
                throw new Refusal(-4000405, "Banned member").with("ban", json);
            }
        }
    }

    /** The IdP user whom the credential of idPInfo tells, for a client of the launching data. */
    private String idPUser(JSONObject idPInfo) throws Refusal, JSONException {
        JSONObject idP = gateway.launching().getJSONObject("launching").getJSONObject("app")
                .getJSONObject("idP").optJSONObject(idPInfo.getString("idPCode"));
        if (idP == null || !idP.optString("clientId").equals(idPInfo.optString("clientId"))) {
            throw new Refusal(-4000404, "The IdP does not know the client " + idPInfo.optString("clientId"));
        }
        // The credential string itself is taken as the IdP user's identity, and no IdP is
        // contacted to check it, whereas a real IdP login has the IdP verify the credential; an
        // authorizationCode wins over an accessToken, so the same person logging in with a
        // different credential counts here as a different IdP user.
        String user = idPInfo.optString("authorizationCode", idPInfo.optString("accessToken", ""));
        if (user.isEmpty()) {
            throw new Refusal(-4000001, "idPInfo has no credential");
        }
        return user;
    }

    private static JSONObject memberJson(Member member) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> auth : member.auths.entrySet()) {
            authList.put(new JSONObject().put("idPCode", auth.getKey()).put("userId", auth.getValue()));
        }
        return new JSONObject().put("userId", member.userId).put("valid", "Y").put("appId", member.appId)
                .put("regDate", member.regDate).put("lastLoginDate", member.lastLoginDate)
                .put("authList", authList);
    }

    private static JSONObject tokenJson(String token) throws JSONException {
        return new JSONObject().put("accessToken", token);
    }

    private static JSONObject transferJson(Transfer transfer) throws JSONException {
        return new JSONObject().put("transfer", new JSONObject()
                .put("account", new JSONObject().put("id", transfer.id).put("password", transfer.password)));
    }

    private static JSONObject failJson(String appId, Transfer transfer) throws JSONException {
        return new JSONObject().put("id", transfer.id).put("appId", appId).put("failCount", transfer.failCount)
                .put("regDate", transfer.regDate).put("blockEndDate", transfer.blockEndDate)
                .put("status", transfer.blockEndDate > 0 ? "BLOCKED" : "NORMAL");
    }

    private static JSONObject authPolicy(boolean resetAuthToken, boolean resetLastLoggedInProvider)
            throws JSONException {
        return new JSONObject().put("resetAuthToken", resetAuthToken)
                .put("resetLastLoggedInProvider", resetLastLoggedInProvider);
    }

    private String newTransferId() {
        String id;
        do {
            id = newCode(8).toUpperCase();
        } while (transfers.containsKey(id));
        return id;
    }

    private String newCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return code.toString();
    }
}
