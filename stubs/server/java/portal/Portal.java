// The replacement for the app's server: the data and the rules of its portal services, held in
// memory from the seed file (stubs/server/seed.json). PortalServer puts them on HTTP.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * The replacement for the app's server. Each call takes the request's JSON body and answers in
 * the envelope that its client code reads; a refused call answers IsValidResult false with a
 * Description. Reports (the app's "cookies") get a tracking number and an entry in the cartable
 * of the role that their status names; a status change closes that entry, records the flow and
 * opens one in the next role, if any. Only one thread calls it (PortalServer's).
 */
class Portal {
    /** A refused call: its answer is IsValidResult false with this text as the Description. */
    static class Refused extends RuntimeException {
        Refused(String description) {
            super(description);
        }
    }

    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    static final int PAGE_SIZE = 10;
    /** Fields of a report that a status change may set, under the names the app sends them. */
    static final String[] CHANGEABLE = {"InformFirstName", "InformLastName", "InformPhone1", "InformCellPhone1",
            "RegionId", "AreaId", "DistrictId", "DepartmentId", "InformLatitude", "InformLongitude", "CookieText",
            "CookieFlowScore", "CookieScoreFinal", "GiftTypeId", "GiftId", "CookieGiftPrice", "CookieReplayCitizen",
            "SatisfactionScore", "CookieDublicateTrackingNo", "ResponsibleId", "ExecuterId", "SmsUserIdList"};

    final JsonObject seed;
    final Map<String, JsonObject> users = new LinkedHashMap<>(), reports = new LinkedHashMap<>(),
            cartables = new LinkedHashMap<>(), attachments = new LinkedHashMap<>(), messages = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Function<JsonObject, JsonObject>> calls = new HashMap<>();
    final Random random = new Random();
    int lastReport = 999, lastCartable = 4999, lastAttachment = 0, lastMessage = 99;

    Portal(JsonObject seed) {
        this.seed = seed;
        on("login", this::login);
        on("ForgotPassword", this::forgotPassword);
        on("ChangePassword", this::changePassword);
        on("BestUserList", this::bestUsers);
        on("TrackUserApp", this::trackUser);
        on("RoleList", this::roleList);
        on("AppVersionList", b -> ok(sorted(list("appVersions"), Comparator.comparingInt((JsonObject v) -> n(v, "VersionCode")).reversed())));
        on("GetGeneralConfig", b -> ok(seed.get("config")));
        on("GetGiftList", b -> ok(seed.get("giftTypes")));
        on("SubjectPriorityList", b -> ok(seed.get("priorities")));
        on("GeographicArea", b -> obj("IsValidResult", true, "Description", "Succeed", "Value", seed.get("areas")));
        on("AttachmentTypeList", this::attachmentTypes);
        on("GetSubjectSuggestion", this::subjectSuggestion);
        on("GetSubjectAndSubjectClassAll", this::subjectsAll);
        on("SearchMap", this::searchMap);
        on("GetLocation", this::location);
        on("CookieInsert", this::cookieInsert);
        on("CookieUserSubmitList", this::sentReports);
        on("CookiePursuit", this::pursuit);
        on("ProfileCartable", b -> ok(obj("CookieFlow", report(s(b, "CookieId")).get("Flows"))));
        on("InformerCartableInfo", this::informer);
        on("CookieLinkedList", this::linkedList);
        on("CookieLinkedMoreInfo", b -> ok(linkedRow(report(s(b, "CookieId")), s(b, "UserId"))));
        on("CookieNotificationList", this::notifiedReports);
        on("SubmitCommentCookieLinked", this::vote);
        on("CookieComments", this::comments);
        on("CartableListPaging", this::cartablePage);
        on("CartableOnMapList", this::cartableOnMap);
        on("LastCartableReceived", this::lastCartable);
        on("UpdateCartableVisited", this::cartableVisited);
        on("NextCookieStatus", this::nextStatuses);
        on("CartableChangeStatus", b -> changeStatus(b, System.currentTimeMillis()));
        on("CookieFastSearch", this::search);
        on("CookieStatusCountCartable", this::statusCounts);
        on("DepartmentList", this::departments);
        on("ChangeCartableDepartmentList", this::departments);
        on("CookieChannelList", this::channels);
        on("ReferUserIdList", this::referUsers);
        on("Message", this::notifications);
        on("UpdateMessageVisited", this::messageVisited);
        on("PersonalMessageList", this::personalMessages);
        on("MessageSendAdmin", this::sendToAdmin);
        on("AttachmentUserSubmit", b -> submit(b, "cookie", has(b, "OwnerId") ? s(report(s(b, "OwnerId")), "CookieId") : null, null));
        on("AttachmentCartableSubmit", b -> {
            JsonObject c = cartable(s(b, "OwnerId"));
            return submit(b, "cartable", s(c, "CookieId"), s(c, "CartableId"));
        });
        on("AttachmentFeedbackSubmit", b -> submit(b, "feedback", s(report(s(b, "OwnerId")), "CookieId"), null));
        on("AttachmentPersonalMessage", b -> submit(b, "message", null, null));
        on("AttachmentUserImage", b -> submit(b, "profile", s(user(s(b, "UserId")), "UserId"), null));
        on("AttachmentDelete", this::deleteAttachment);
        on("AttachmentDeleteFeedback", this::deleteAttachment);
        on("AttachmentDeleteCookie", this::deleteAttachment);
        on("AttachmentCartableList", b -> {
            JsonObject c = cartable(s(b, "CartableId"));
            return attachmentList(s(c, "CookieId"), "cookie cartable feedback", s(b, "UserId"), s(c, "CartableId"));
        });
        on("AttachmentUserSubmitList", b -> attachmentList(s(report(s(b, "OwnerId")), "CookieId"), "cookie feedback", s(b, "UserId"), null));
        on("AttachmentFastSearchList", b -> attachmentList(s(report(s(b, "OwnerId")), "CookieId"), "cookie cartable feedback", s(b, "UserId"), null));
        on("AttachmentPersonalList", b -> attachmentList(s(message(s(b, "OwnerId")), "MessageId"), "message", s(b, "UserId"), null));
        on("AttachmentFastSearchInfo", b -> ok(attachmentRow(owned(b, s(b, "OwnerId")), s(b, "UserId"), null, true)));
        on("AttachmentCartableInfo", b -> ok(attachmentInfo(owned(b, s(cartable(s(b, "CartableId")), "CookieId")))));
        on("AttachmentUserSubmitInfo", b -> ok(attachmentInfo(owned(b, s(b, "OwnerId")))));
        on("AttachmentPersonalInfo", b -> ok(attachmentInfo(owned(b, s(b, "OwnerId")))));
        on("AttachmentUserImage_Get", this::userImage);

        for (JsonObject u : list("users")) users.put(s(u, "UserId"), u.deepCopy());
        long now = System.currentTimeMillis();
        for (JsonObject m : list("messages")) {
            JsonObject copy = m.deepCopy();
            copy.addProperty("Time", now - n(m, "DaysAgo") * DAY);
            messages.put(s(m, "MessageId"), copy);
        }
        for (JsonObject r : list("reports")) seedReport(r, now);
    }

    /** Answers the call of that name (any case) to a request body; a wrong Key is refused. */
    JsonObject call(String name, JsonObject body) {
        Function<JsonObject, JsonObject> f = calls.get(name.toLowerCase(Locale.ROOT));
        if (f == null) return refusal("سرویس " + name + " وجود ندارد");
        if (!keyOk(s(body, "Key"))) return refusal("کلید دسترسی نامعتبر است");
        try {
            return f.apply(body);
        } catch (Refused e) {
            return refusal(e.getMessage());
        }
    }

    /** NetHandler.getServerKey's formula, for this month or the one before or after it. */
    static boolean keyOk(String key) {
        for (int d = -1; d <= 1; d++) {
            LocalDate t = LocalDate.now(TEHRAN).plusMonths(d);
            if (String.valueOf((int) (5 * (t.getYear() - 274) + 7 * Math.pow(t.getMonthValue(), 3) + 36911)).equals(key))
                return true;
        }
        return false;
    }

    private void on(String name, Function<JsonObject, JsonObject> f) {
        calls.put(name.toLowerCase(Locale.ROOT), f);
    }

    // ---- users

    private JsonObject login(JsonObject b) {
        JsonObject u = byName(s(b, "UserName"));
        if (u == null || !s(u, "Password").equals(s(b, "UserPassword")))
            throw new Refused("نام کاربری یا رمز عبور اشتباه است");
        JsonObject answer = obj("IsValidResult", true, "Description", "Succeed");
        for (String k : new String[]{"UserId", "UserName", "FirstName", "LastName", "CellPhone"}) answer.addProperty(k, s(u, k));
        return answer;
    }

    /** Sets a new password; the text message that would carry it is printed instead. */
    private JsonObject forgotPassword(JsonObject b) {
        JsonObject u = byName(s(b, "Username"));
        if (u == null || !s(u, "CellPhone").equals(latin(s(b, "PhoneNumber"))))
            throw new Refused("نام کاربری و شماره همراه با هم نمی‌خوانند");
        String password = String.valueOf(100000 + random.nextInt(900000));
        u.addProperty("Password", password);
        System.out.println("SMS to " + s(u, "CellPhone") + ": your new password is " + password);
        return ok("رمز عبور تازه به شماره " + s(u, "CellPhone") + " پیامک شد");
    }

    private JsonObject changePassword(JsonObject b) {
        JsonObject u = byName(s(b, "UserName"));
        if (u == null || !s(u, "Password").equals(s(b, "OldPassword"))) throw new Refused("رمز عبور فعلی اشتباه است");
        if (s(b, "NewPassword", "").length() < 4) throw new Refused("رمز عبور تازه دست‌کم چهار نویسه باشد");
        u.addProperty("Password", s(b, "NewPassword"));
        return ok("رمز عبور تغییر کرد");
    }

    /** Citizens with the most reports first. */
    private JsonObject bestUsers(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : users.values()) {
            int count = (int) reports.values().stream().filter(r -> s(r, "UserId").equals(s(u, "UserId"))).count();
            if (roles(u).isEmpty() && count > 0)
                rows.add(obj("UserId", n(u, "UserId"), "UserName", s(u, "UserName"), "UserFirstName", s(u, "FirstName"),
                        "UserLastName", s(u, "LastName"), "UserMobile", s(u, "CellPhone"), "UserEmail", s(u, "Email", ""),
                        "UserImage", profileImage(u), "IsShow", true, "Count", count));
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> n(r, "Count")).reversed());
        return ok(rows);
    }

    /** Adds the device's place to the user's track. */
    private JsonObject trackUser(JsonObject b) {
        JsonObject u = user(s(b, "UserId"));
        if (!u.has("Track")) u.add("Track", new JsonArray());
        u.getAsJsonArray("Track").add(obj("LatitudeDevice", s(b, "LatitudeDevice"), "LongitudeDevice", s(b, "LongitudeDevice"),
                "UserImei", s(b, "UserImei"), "Time", System.currentTimeMillis()));
        return ok(null);
    }

    private JsonObject roleList(JsonObject b) {
        JsonObject u = user(s(b, "UserId"));
        List<JsonObject> rows = new ArrayList<>();
        for (String id : roles(u)) {
            JsonObject role = find("roles", "RoleId", id).deepCopy();
            role.addProperty("CartableCount", inbox(u, id).size());
            rows.add(role);
        }
        return ok(rows);
    }

    private JsonObject userImage(JsonObject b) {
        return ok(obj("filebyte", profileImage(user(s(b, "UserId")))));
    }

    // ---- subjects, places and lists

    private JsonObject attachmentTypes(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : list("attachmentTypes")) if (s(t, "TableName").equalsIgnoreCase(s(b, "TableName", ""))) rows.add(t);
        return ok(rows);
    }

    /** One row for each subject, with its group and class. */
    private JsonObject subjectSuggestion(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject subject : list("subjects")) {
            JsonObject group = find("subjectGroups", "Id", s(subject, "GroupId")), c = find("subjectClasses", "Id", s(group, "ClassId"));
            rows.add(obj("SubjectClassName", s(c, "Name"), "SubjectClassId", s(c, "Id"), "SubjectGroupName", s(group, "Name"),
                    "SubjectGroupId", s(group, "Id"), "SubjectName", s(subject, "Name"), "SubjectId", s(subject, "Id"),
                    "SubjectSerchText", s(c, "Name") + " " + s(group, "Name") + " " + s(subject, "Name"),
                    "SubjectClassIsDefault", yes(c, "IsDefault"), "title", s(subject, "Name"), "items", new JsonArray(), "childeren", new JsonArray()));
        }
        return ok(rows);
    }

    /** One flat list: classes (with No and a ParentId), groups (ParentId null) and subjects (ParentId its group). */
    private JsonObject subjectsAll(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : list("subjectClasses"))
            rows.add(obj("Id", s(c, "Id"), "Name", s(c, "Name"), "Code", s(c, "Code"), "No", s(c, "Code"), "ParentId", "0"));
        for (JsonObject g : list("subjectGroups"))
            rows.add(obj("Id", s(g, "Id"), "Name", s(g, "Name"), "Code", s(find("subjectClasses", "Id", s(g, "ClassId")), "Code"), "No", null, "ParentId", null));
        for (JsonObject t : list("subjects"))
            rows.add(obj("Id", s(t, "Id"), "Name", s(t, "Name"), "Code", s(find("subjectClasses", "Id", s(find("subjectGroups", "Id", s(t, "GroupId")), "ClassId")), "Code"),
                    "No", null, "ParentId", s(t, "GroupId"), "EventRadius", s(t, "EventRadius")));
        return obj("IsValidResult", true, "Description", "Success", "resultvalue", arr(rows));
    }

    private JsonObject searchMap(JsonObject b) {
        String word = s(b, "UserKeyword", "").trim();
        if (word.isEmpty()) throw new Refused("عبارتی برای جستجو بنویسید");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : list("places")) if (mentions(p, word)) rows.add(placeRow(p));
        return ok(rows);
    }

    private JsonObject location(JsonObject b) {
        JsonObject p = nearest(d(b, "Latitude"), d(b, "Longitude"));
        if (p == null || meters(p, d(b, "Latitude"), d(b, "Longitude")) > 20_000) throw new Refused("این نقطه بیرون از محدوده شهر است");
        JsonObject row = placeRow(p);
        row.addProperty("Address", s(p, "Address"));
        return ok(row);
    }

    private JsonObject placeRow(JsonObject p) {
        return obj("Title", s(p, "Title"), "Latitude", d(p, "Latitude"), "Longitude", d(p, "Longitude"),
                "RegionId", n(p, "RegionId"), "RegionName", areaName(s(p, "RegionId")), "AreaId", n(p, "AreaId"),
                "AreaName", areaName(s(p, "AreaId")), "DistrictId", n(p, "DistrictId"), "DistrictName", areaName(s(p, "DistrictId")));
    }

    /** The places whose title, address or neighbourhood holds the term, nearest first (the map search stand-in). */
    JsonObject neshanSearch(String term, double lat, double lng) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : list("places")) if (term != null && mentions(p, term.trim())) found.add(p);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) found.sort(Comparator.comparingDouble(p -> meters(p, lat, lng)));
        JsonArray items = new JsonArray();
        for (JsonObject p : found)
            items.add(obj("title", s(p, "Title"), "address", s(p, "Address"), "neighbourhood", s(p, "Neighbourhood"), "region", s(p, "Region"),
                    "type", s(p, "Type"), "category", s(p, "Category"), "location", obj("x", d(p, "Longitude"), "y", d(p, "Latitude"))));
        return obj("count", items.size(), "items", items);
    }

    /** The address of the seed place nearest to the point (the map reverse-geocoding stand-in). */
    JsonObject neshanReverse(double lat, double lng) {
        // Unlike Neshan's public reverse geocoding, which describes the point itself, this gives
        // the address and neighbourhood of the nearest seed place, however far away it is. The
        // city and state are fixed texts, the same for every point. NO_RESULT comes only when the
        // seed has no places.
        JsonObject p = nearest(lat, lng);
        if (p == null) return obj("status", "NO_RESULT");
        return obj("status", "OK", "formatted_address", s(p, "Address"), "neighbourhood", s(p, "Neighbourhood"),
                "city", "قزوین", "state", "استان قزوین");
    }

    // ---- reports

    private JsonObject cookieInsert(JsonObject b) {
        JsonObject r = newReport(b, System.currentTimeMillis(), "1");
        return obj("IsSuccess", true, "Description", "Success",
                "Value", arr(List.of(obj("CookieText", s(r, "CookieText"), "CookieTrackingNo", s(r, "CookieTrackingNo")))));
    }

    private JsonObject newReport(JsonObject b, long when, String channel) {
        JsonObject u = user(s(b, "UserId")), subject = find("subjects", "Id", s(b, "SubjectId"));
        if (subject == null) throw new Refused("موضوع گزارش را انتخاب کنید");
        JsonObject group = find("subjectGroups", "Id", s(subject, "GroupId"));
        String id = String.valueOf(++lastReport);
        JsonObject r = obj("CookieId", id, "CookieTrackingNo", jalali(when)[0] + String.format(Locale.ROOT, "%05d", lastReport),
                "UserId", s(u, "UserId"), "SubjectClassId", s(group, "ClassId"), "SubjectGroupId", s(group, "Id"), "SubjectId", s(subject, "Id"),
                "CookieText", s(b, "CookieText", ""), "InformAddress", s(b, "InformAddress", ""),
                "InformLatitude", s(b, "InformLatitude", ""), "InformLongitude", s(b, "InformLongitude", ""),
                "InformFirstName", s(u, "FirstName"), "InformLastName", s(u, "LastName"), "InformCellPhone1", s(u, "CellPhone"),
                "InformPhone1", s(u, "Phone", ""), "CookieStatusId", s(list("statuses").get(0), "CookieStatusId"), "DepartmentId", "",
                "SubjectPriorityId", s(subject, "PriorityId", "1"), "CookieIsCritical", "false", "CookieChannelId", channel,
                "Submitted", when, "LastAction", when, "Persuits", 0, "Discontents", 0, "DiscontentTime", 0,
                "Flows", new JsonArray(), "Comments", new JsonArray());
        JsonObject p = r.get("InformLatitude").getAsString().isEmpty() ? null : nearest(d(r, "InformLatitude"), d(r, "InformLongitude"));
        for (String k : new String[]{"RegionId", "AreaId", "DistrictId"})
            r.addProperty(k, has(b, k) && !"0".equals(s(b, k)) ? s(b, k) : p == null ? "" : s(p, k));
        if (s(r, "InformAddress").isEmpty() && p != null) r.addProperty("InformAddress", s(p, "Address"));
        reports.put(id, r);
        claim(b.get("AttachmentIds"), u, null, id);
        record(r, u, "", "ثبت گزارش توسط شهروند", when);
        route(r, "", null, 0, when);
        return r;
    }

    /** Enters a seed report as its citizen would, then walks it through its flow as the staff would. */
    private void seedReport(JsonObject seeded, long now) {
        JsonObject p = list("places").get(n(seeded, "Place"));
        long when = now - n(seeded, "DaysAgo") * DAY - 2 * HOUR;
        JsonObject r = newReport(obj("UserId", s(seeded, "UserId"), "SubjectId", s(seeded, "SubjectId"), "CookieText", s(seeded, "CookieText"),
                "InformAddress", s(p, "Address"), "InformLatitude", s(p, "Latitude"), "InformLongitude", s(p, "Longitude")), when, "1");
        int step = 0;
        for (JsonObject f : list(seeded, "Flow")) {
            JsonObject body = f.deepCopy();
            String role = s(cartable(s(r, "CartableId")), "RoleId");
            body.addProperty("CartableId", s(r, "CartableId"));
            body.addProperty("UserId", id(staff(role).get(0)));
            changeStatus(body, Math.min(now, when + ++step * 3 * HOUR));
        }
        for (JsonObject v : list(seeded, "Votes")) {
            JsonObject body = v.deepCopy();
            body.addProperty("CookieId", s(r, "CookieId"));
            vote(body);
        }
    }

    private void record(JsonObject r, JsonObject by, String previous, String desc, long when) {
        r.getAsJsonArray("Flows").add(obj("CookieFlowActionTimeSolar", solar(when), "CookieFlowDesc", desc,
                "CookieFlowTrackingNo", s(r, "CookieTrackingNo"), "CookieStatusName", s(status(r), "CookieStatusName"),
                "DepartmentName", departmentName(r), "PreCookieStatusName", previous, "UserFullName", fullName(by),
                "CookieFlowAttachmentsCount", reportAttachments(r).size(), "CookieFlowPersuitsCount", n(r, "Persuits"),
                "CookieFlowHintsCount", r.getAsJsonArray("Comments").size(), "CookieFlowLinkedCount", votes(r, true)));
    }

    /** Opens an entry in the cartable of the role that the report's status names; a final status has none. */
    private void route(JsonObject r, String desc, String referTo, long required, long when) {
        String role = s(status(r), "RoleId");
        if (role == null) return;
        String id = String.valueOf(++lastCartable);
        cartables.put(id, obj("CartableId", id, "CookieId", s(r, "CookieId"), "RoleId", role, "Created", when, "Open", true,
                "Visited", false, "CartableDesc", desc, "ReferToUserId", referTo, "RequiredTime", required));
        r.addProperty("CartableId", id);
    }

    /**
     * Moves a report on to one of the next statuses of its status: staff from an open entry of
     * their role's cartable; the citizen who sent it, with IsFeedback, from a status that asks
     * for the citizen's word.
     */
    private JsonObject changeStatus(JsonObject b, long when) {
        JsonObject c = cartable(s(b, "CartableId")), r = report(s(c, "CookieId")), u = user(s(b, "UserId"));
        boolean feedback = yes(b, "IsFeedback");
        if (feedback && !s(r, "UserId").equals(id(u))) throw new Refused("این گزارش را شما نفرستاده‌اید");
        if (!feedback) inCartable(c, u);
        JsonObject node = null;
        for (JsonObject x : nodes(status(r), feedback)) if (s(x, "NextCookieStatusId").equals(s(b, "NextCookieStatusId"))) node = x;
        if (node == null) throw new Refused("وضعیت بعدی را از فهرست انتخاب کنید");
        if (yes(node, "FlowNodeCauseIsMandatory") && !has(b, "CookieCauseId")) throw new Refused("علت را انتخاب کنید");
        if (yes(node, "FlowNodeDepartmentIsMandatory") && find("departments", "DepartmentId", s(b, "DepartmentId")) == null)
            throw new Refused("واحد مقصد را انتخاب کنید");
        for (String k : CHANGEABLE) if (has(b, k)) r.addProperty(k, s(b, k));
        if (has(b, "Address")) r.addProperty("InformAddress", s(b, "Address"));
        JsonObject subject = find("subjects", "Id", s(b, "SubjectId"));
        if (subject != null) {
            r.addProperty("SubjectId", s(subject, "Id"));
            r.addProperty("SubjectGroupId", s(subject, "GroupId"));
            r.addProperty("SubjectClassId", s(find("subjectGroups", "Id", s(subject, "GroupId")), "ClassId"));
        }
        if (!feedback) {
            if (n(b, "SubjectPriorityId") > 0) r.addProperty("SubjectPriorityId", s(b, "SubjectPriorityId"));
            r.addProperty("CookieIsCritical", String.valueOf(yes(b, "CookieIsCritical")));
        }
        JsonObject cause = null;
        for (JsonObject x : list(node, "Causes")) if (s(x, "Id").equals(s(b, "CookieCauseId"))) cause = x;
        String previous = s(status(r), "CookieStatusName");
        String desc = s(b, "CookieFlowDesc", s(node, "FlowNodeDefaultDesc")) + (cause == null ? "" : " (" + s(cause, "Name") + ")");
        for (JsonObject o : cartables.values())
            if (s(o, "CookieId").equals(s(r, "CookieId")) && yes(o, "Open")) {
                o.addProperty("Open", false);
                o.addProperty("ActionTime", when);
            }
        r.addProperty("CookieStatusId", s(node, "NextCookieStatusId"));
        r.addProperty("LastAction", when);
        if (feedback && s(status(r), "RoleId") != null) {
            r.addProperty("Discontents", n(r, "Discontents") + 1);
            r.addProperty("DiscontentTime", when);
        }
        record(r, u, previous, desc, when);
        String hours = latin(s(b, "CartableRequiredTime", ""));
        route(r, desc, s(b, "ReferToUserId"), hours.matches("\\d+") ? when + Long.parseLong(hours) * HOUR : 0, when);
        return obj("IsValidResult", true, "Description", "Succeed", "resultvalue", s(r, "CookieTrackingNo"));
    }

    /** The entry, which must be open and in one of the user's roles. */
    private JsonObject inCartable(JsonObject c, JsonObject u) {
        if (!yes(c, "Open") || !roles(u).contains(s(c, "RoleId"))) throw new Refused("این مورد در کارتابل شما نیست");
        return c;
    }

    private JsonObject nextStatuses(JsonObject b) {
        JsonObject c = inCartable(cartable(s(b, "CartableId")), user(s(b, "UserId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : nodes(status(report(s(c, "CookieId"))), false)) {
            JsonObject to = find("statuses", "CookieStatusId", s(x, "NextCookieStatusId")), row = x.deepCopy();
            row.remove("Causes");
            row.addProperty("CookieStatusName", s(to, "CookieStatusName"));
            row.add("CookieStatusCause", causes(x, "CookieStatusCauseId", "CookieStatusCauseName"));
            List<JsonObject> people = new ArrayList<>();
            if (s(to, "RoleId") != null)
                for (JsonObject p : staff(s(to, "RoleId"))) people.add(obj("PersonId", id(p), "PersonName", fullName(p)));
            row.add("Executer", arr(people));
            row.add("Responsible", yes(x, "FlowNodeRequireResponsible") ? arr(people) : new JsonArray());
            rows.add(row);
        }
        return ok(rows);
    }

    /** The reports that the user sent, newest first, each with the statuses the citizen may choose next. */
    private JsonObject sentReports(JsonObject b) {
        String user = id(user(s(b, "UserId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : reports.values()) {
            if (!s(r, "UserId").equals(user)) continue;
            List<JsonObject> next = new ArrayList<>();
            for (JsonObject x : nodes(status(r), true))
                next.add(obj("CookieStatusId", n(x, "NextCookieStatusId"), "NextCookieStatusId", n(x, "NextCookieStatusId"),
                        "CookieStatusName", s(find("statuses", "CookieStatusId", s(x, "NextCookieStatusId")), "CookieStatusName"),
                        "flownodeid", n(x, "FlowNodeId"), "CookieCause", causes(x, "CookieCauseId", "CookieCauseName"),
                        "FlowNodeCauseShow", yes(x, "FlowNodeCauseShow"), "FlowNodeCauseIsMandatory", yes(x, "FlowNodeCauseIsMandatory")));
            rows.add(0, obj("CartableId", s(r, "CartableId"), "CookieId", s(r, "CookieId"), "CookieTrackingNo", s(r, "CookieTrackingNo"),
                    "SubjectName", s(subject(r), "Name"), "SubjectGroupName", s(group(r), "Name"), "Latitude", coordinate(r, "InformLatitude"),
                    "Longitude", coordinate(r, "InformLongitude"), "CookieSubmitTimeSolar", solar(l(r, "Submitted")), "CookieText", s(r, "CookieText"),
                    "CookieStatusName", s(status(r), "CookieStatusName"), "CookieStatusId", s(r, "CookieStatusId"), "InformAddress", s(r, "InformAddress"),
                    "IsFeedback", !next.isEmpty(), "NextCookieStatus", arr(next), "CookieAttachmentsCount", String.valueOf(reportAttachments(r).size())));
        }
        return ok(rows);
    }

    private JsonObject pursuit(JsonObject b) {
        String tracking = latin(s(b, "CookieTrackingNo", ""));
        JsonObject r = reports.values().stream().filter(x -> s(x, "CookieTrackingNo").equals(tracking)).findFirst()
                .orElseThrow(() -> new Refused("گزارشی با این شماره پیگیری پیدا نشد"));
        r.addProperty("Persuits", n(r, "Persuits") + 1);
        JsonArray flows = r.getAsJsonArray("Flows");
        String last = s(flows.get(flows.size() - 1).getAsJsonObject(), "CookieFlowDesc");
        List<JsonObject> rows = new ArrayList<>();
        String[][] details = {{"CookieTrackingNo", "شماره پیگیری", tracking}, {"SubjectName", "موضوع", s(subject(r), "Name")},
                {"CookieStatusName", "وضعیت", s(status(r), "CookieStatusName")}, {"CookieSubmitTimeSolar", "زمان ثبت", solar(l(r, "Submitted"))},
                {"InformAddress", "نشانی", s(r, "InformAddress")}, {"DepartmentName", "واحد رسیدگی", departmentName(r)},
                {"CookieReplayCitizen", "پاسخ به شهروند", s(r, "CookieReplayCitizen", "")}};
        for (String[] d : details) rows.add(obj("key", d[0], "caption", d[1], "Value", d[2], "CookieFlows", last));
        return obj("IsValidResult", true, "Description", "Succeed", "Value", arr(rows));
    }

    private JsonObject informer(JsonObject b) {
        JsonObject r = report(s(b, "CookieId")), owner = users.get(s(r, "UserId"));
        return ok(obj("InformerFirstName", s(r, "InformFirstName"), "InformerLastName", s(r, "InformLastName"),
                "InformerCellPhone", s(r, "InformCellPhone1"), "InformerPhone", s(r, "InformPhone1"),
                "InformerNationalCode", s(owner, "NationalCode", ""), "InformerPostalCode", s(owner, "PostalCode", ""),
                "InformerAddress", s(owner, "Address", "")));
    }

    /** Open reports near the point (within the subject's event radius, else 500 m), of that subject if one is given. */
    private JsonObject linkedList(JsonObject b) {
        JsonObject subject = find("subjects", "Id", s(b, "SubjectId"));
        double radius = subject == null ? 500 : d(subject, "EventRadius");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : reports.values())
            if (s(status(r), "RoleId") != null && !s(r, "InformLatitude").isEmpty()
                    && (subject == null || s(r, "SubjectId").equals(s(subject, "Id")))
                    && meters(d(r, "InformLatitude"), d(r, "InformLongitude"), d(b, "Latitude"), d(b, "Longitude")) <= radius)
                rows.add(linkedRow(r, s(b, "UserId")));
        return ok(rows);
    }

    /** The user's reports that have moved on since they were sent, with a line about each. */
    private JsonObject notifiedReports(JsonObject b) {
        String user = id(user(s(b, "UserId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : reports.values())
            if (s(r, "UserId").equals(user) && r.getAsJsonArray("Flows").size() > 1) {
                JsonObject row = linkedRow(r, user);
                row.addProperty("NotificationText", "گزارش " + s(r, "CookieTrackingNo") + ": " + s(status(r), "CookieStatusName"));
                rows.add(row);
            }
        return ok(rows);
    }

    private JsonObject linkedRow(JsonObject r, String user) {
        boolean voted = false;
        for (JsonObject c : list(r, "Comments")) voted |= s(c, "UserId").equals(user);
        return obj("CookieId", s(r, "CookieId"), "CookieTrackingNo", s(r, "CookieTrackingNo"), "SubjectName", s(subject(r), "Name"),
                "SubjectGroupName", s(group(r), "Name"), "Latitude", s(r, "InformLatitude"), "Longitude", s(r, "InformLongitude"),
                "Address", s(r, "InformAddress"), "DepartmentName", departmentName(r), "CookieSubmitTimeSolar", solar(l(r, "Submitted")),
                "CookieStatusName", s(status(r), "CookieStatusName"), "CookieLinkedCount", String.valueOf(votes(r, true)),
                "CookieCaption", s(r, "CookieText"), "CookieText", s(r, "CookieText"), "IsCommentSubmit", voted,
                "CommentAgreeCount", votes(r, true), "CommentDisAgreeCount", votes(r, false), "SubjectGroupImage", s(group(r), "Image"));
    }

    /** A citizen's vote on a report, with an optional comment: one for each user and report. */
    private JsonObject vote(JsonObject b) {
        JsonObject r = report(s(b, "CookieId")), u = user(s(b, "UserId"));
        for (JsonObject c : list(r, "Comments"))
            if (s(c, "UserId").equals(id(u))) throw new Refused("شما پیش‌تر درباره این گزارش نظر داده‌اید");
        r.getAsJsonArray("Comments").add(obj("UserId", id(u), "Comment", s(b, "Comment", ""), "IsAgree", yes(b, "IsCommentAgree"),
                "SubmitTime", solar(System.currentTimeMillis())));
        return obj("IsValidResult", true, "Description", "نظر شما ثبت شد");
    }

    private JsonObject comments(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : list(report(s(b, "CookieId")), "Comments"))
            if (!s(c, "Comment").isEmpty()) rows.add(obj("Comment", s(c, "Comment"), "SubmitTime", s(c, "SubmitTime"), "IsAgree", yes(c, "IsAgree")));
        return ok(rows);
    }

    private JsonObject search(JsonObject b) {
        JsonObject u = user(s(b, "UserId"));
        String role = s(b, "RoleId");
        if (role != null && !roles(u).contains(role)) throw new Refused("شما به این کارتابل دسترسی ندارید");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : reports.values()) {
            boolean inRole = role == null || cartables.values().stream().anyMatch(c -> s(c, "CookieId").equals(s(r, "CookieId")) && s(c, "RoleId").equals(role));
            String phone = latin(s(b, "InformerPhone", ""));
            if (inRole && s(r, "CookieTrackingNo").contains(latin(s(b, "CookieTrackingNo", ""))) && s(r, "CookieText").contains(s(b, "CookieText", ""))
                    && (s(r, "InformCellPhone1").contains(phone) || s(r, "InformPhone1").contains(phone))
                    && s(r, "InformLastName").contains(s(b, "InformerLastName", ""))
                    && within(l(r, "LastAction"), b, "ActionTimeSolar") && within(l(r, "Submitted"), b, "CartableTimeSolar"))
                rows.add(0, searchRow(r));
        }
        return ok(rows);
    }

    private JsonObject searchRow(JsonObject r) {
        JsonObject open = cartables.get(s(r, "CartableId"));
        long deadline = deadline(r);
        return obj("CookieId", s(r, "CookieId"), "CookieTrackingNo", s(r, "CookieTrackingNo"), "CookieText", s(r, "CookieText"),
                "CookieStatusId", s(r, "CookieStatusId"), "CookieStatusName", s(status(r), "CookieStatusName"), "StatusImage", s(status(r), "Image", ""),
                "CookieSubmitTimeSolar", solar(l(r, "Submitted")), "CookieActionTimeSolar", solar(l(r, "LastAction")),
                "CookieDeadlineTimeSolar", solar(deadline), "UserEstimatedDeadLineDateTimeSolar", solar(deadline),
                "IsTimeEstimatedPassed", System.currentTimeMillis() > deadline, "IsVisitedCartable", open != null && yes(open, "Visited"),
                "CookieHintsCount", String.valueOf(r.getAsJsonArray("Comments").size()), "CookieLinkedCount", String.valueOf(votes(r, true)),
                "CookiePersuitsCount", s(r, "Persuits"), "CookieAttachmentsCount", String.valueOf(reportAttachments(r).size()),
                "DepartmentName", departmentName(r), "InformAddress", s(r, "InformAddress"),
                "InformerFullName", s(r, "InformFirstName") + " " + s(r, "InformLastName"), "SubjectClassName", s(subjectClass(r), "Name"),
                "SubjectGroupName", s(group(r), "Name"), "SubjectName", s(subject(r), "Name"), "SubjectPriorityName", priorityName(r),
                "Latitude", s(r, "InformLatitude"), "Longitude", s(r, "InformLongitude"));
    }

    // ---- cartables

    /** The open entries of a role's cartable that the user sees, newest first. */
    private List<JsonObject> inbox(JsonObject u, String role) {
        if (!roles(u).contains(role)) throw new Refused("شما به این کارتابل دسترسی ندارید");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : cartables.values())
            if (yes(c, "Open") && s(c, "RoleId").equals(role) && (s(c, "ReferToUserId") == null || s(c, "ReferToUserId").equals(id(u))))
                rows.add(0, c);
        return rows;
    }

    /** The user's entries of the role's cartable that pass the filters the request holds. */
    private List<JsonObject> filtered(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        String tracking = latin(s(b, "CartableTrackingNo", ""));
        for (JsonObject c : inbox(user(s(b, "UserId")), s(b, "RoleId"))) {
            JsonObject r = report(s(c, "CookieId"));
            boolean match = s(r, "CookieTrackingNo").contains(tracking) && within(l(c, "Created"), b, "CartableTimeSolar")
                    && within(l(r, "LastAction"), b, "ActionTimeSolar");
            for (String k : new String[]{"SubjectGroupId", "SubjectId", "DepartmentId", "CookieChannelId", "CookieStatusId"})
                match &= !has(b, k) || s(b, k).equals(s(r, k));
            if (match) rows.add(c);
        }
        return rows;
    }

    private JsonObject cartablePage(JsonObject b) {
        List<JsonObject> all = filtered(b), rows = new ArrayList<>();
        for (int i = n(b, "PageNumber") * PAGE_SIZE; i >= 0 && i < all.size() && rows.size() < PAGE_SIZE; i++) rows.add(cartableRow(all.get(i)));
        return ok(rows);
    }

    private JsonObject cartableOnMap(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : filtered(b)) if (!s(report(s(c, "CookieId")), "InformLatitude").isEmpty()) rows.add(cartableRow(c));
        return ok(rows);
    }

    /** A cartable entry under the names of the app's CartableReportModel. */
    private JsonObject cartableRow(JsonObject c) {
        JsonObject r = report(s(c, "CookieId"));
        long deadline = deadline(r);
        return obj("CartableId", s(c, "CartableId"), "CookieId", s(r, "CookieId"), "CartableTrackingNo", s(r, "CookieTrackingNo"),
                "CookieStatusId", s(r, "CookieStatusId"), "CookieStatusName", s(status(r), "CookieStatusName"),
                "ImageCookieStatus", s(status(r), "Image", ""), "CartableAttachmentsCount", reportAttachments(r).size(),
                "IsVisitedCartable", yes(c, "Visited"), "IsTimeEstimatedPassed", System.currentTimeMillis() > deadline,
                "CartableIsCritical", s(r, "CookieIsCritical"), "InformLatitude", s(r, "InformLatitude"), "InformLongitude", s(r, "InformLongitude"),
                "CookieDeadlineTimeSolar", solar(deadline), "CartableRequiredTimeSolar", solar(l(c, "RequiredTime")),
                "CartableText", s(r, "CookieText"), "CartableDesc", s(c, "CartableDesc"), "CartableAttribute1", s(r, "InformAddress"),
                "DepartmentId", s(r, "DepartmentId"), "DepartmentName", departmentName(r),
                "SubjectPriorityId", s(r, "SubjectPriorityId"), "SubjectPriorityName", priorityName(r),
                "UserfullName", s(r, "InformFirstName") + " " + s(r, "InformLastName"), "SubjectClassName", s(subjectClass(r), "Name"),
                "Subjectgroupname", s(group(r), "Name"), "Subjectname", s(subject(r), "Name"), "SubjectGroupImage", s(group(r), "Image"),
                "CartableTimeSolar", solar(l(c, "Created")), "CartableActionTimeSolar", solar(l(r, "LastAction")),
                "CartableDiscontentTimeSolar", solar(l(r, "DiscontentTime")), "CartableHintsCount", r.getAsJsonArray("Comments").size(),
                "CartablePersuitsCount", n(r, "Persuits"), "CartableLinkedCount", votes(r, true), "CartableDiscontentCount", n(r, "Discontents"),
                "InformerAddress", s(r, "InformAddress"), "InformerFirstName", s(r, "InformFirstName"), "InformerLastName", s(r, "InformLastName"),
                "InformerCellPhone1", s(r, "InformCellPhone1"), "InformerPhone1", s(r, "InformPhone1"),
                "RegionName", areaName(s(r, "RegionId")), "AreaName", areaName(s(r, "AreaId")), "DistrictName", areaName(s(r, "DistrictId")));
    }

    private JsonObject lastCartable(JsonObject b) {
        List<JsonObject> rows = inbox(user(s(b, "UserId")), s(b, "RoleId"));
        if (rows.isEmpty()) throw new Refused("کارتابل شما خالی است");
        return ok(obj("CartableActionTime", solar(l(rows.get(0), "Created"))));
    }

    /** The cartable's rows send their CartableId; the search's rows, which have none, their CookieId under that name. */
    private JsonObject cartableVisited(JsonObject b) {
        String id = s(b, "CartableId");
        cartable(cartables.containsKey(id) ? id : s(report(id), "CartableId")).addProperty("Visited", true);
        return ok(null);
    }

    private JsonObject statusCounts(JsonObject b) {
        List<JsonObject> inbox = inbox(user(s(b, "UserId")), s(b, "RoleId")), rows = new ArrayList<>();
        for (JsonObject st : list("statuses"))
            if (s(b, "RoleId").equals(s(st, "RoleId")))
                rows.add(obj("CookieStatusId", n(st, "CookieStatusId"), "CookieStatusName", s(st, "CookieStatusName"),
                        "CartableCount", count(inbox, "CookieStatusId", s(st, "CookieStatusId"))));
        return ok(rows);
    }

    /** The departments, each with the number of the role's open cartable entries that it handles. */
    private JsonObject departments(JsonObject b) {
        List<JsonObject> inbox = has(b, "RoleId") ? inbox(user(s(b, "UserId")), s(b, "RoleId")) : List.of(), rows = new ArrayList<>();
        for (JsonObject dep : list("departments")) {
            JsonObject row = dep.deepCopy();
            row.addProperty("CartableCount", count(inbox, "DepartmentId", s(dep, "DepartmentId")));
            row.addProperty("DepartmentchildrenCount", 0);
            rows.add(row);
        }
        return ok(rows);
    }

    private JsonObject channels(JsonObject b) {
        List<JsonObject> inbox = inbox(user(s(b, "UserId")), s(b, "RoleId")), rows = new ArrayList<>();
        for (JsonObject ch : list("channels")) {
            JsonObject row = ch.deepCopy();
            row.addProperty("CartableCount", count(inbox, "CookieChannelId", s(ch, "CookieChannelId")));
            rows.add(row);
        }
        return ok(rows);
    }

    /** The staff, of one department if the request names it. */
    private JsonObject referUsers(JsonObject b) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : users.values())
            if (!roles(u).isEmpty() && (!has(b, "DepartmentId") || s(b, "DepartmentId").equals(s(u, "DepartmentId"))))
                rows.add(obj("UserId", id(u), "UserName", s(u, "UserName"), "FirstName", s(u, "FirstName"), "LastName", s(u, "LastName"),
                        "UserFullName", fullName(u), "IsDisable", false, "IsChecked", false));
        return ok(rows);
    }

    // ---- messages

    /** The city's messages to everyone and to this user. */
    private JsonObject notifications(JsonObject b) {
        String user = id(user(s(b, "UserId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : messages.values())
            if (s(m, "FromUserId") == null && (s(m, "ToUserId") == null || s(m, "ToUserId").equals(user)))
                rows.add(obj("MessageId", n(m, "MessageId"), "MessageTimeSolar", solar(l(m, "Time")), "UserFullName", s(m, "UserFullName"),
                        "MessageDesc", s(m, "MessageDesc"), "MessageSummaryDesc", s(m, "MessageSummaryDesc"), "MessageIsPersonal", s(m, "ToUserId") != null));
        return ok(rows);
    }

    private JsonObject messageVisited(JsonObject b) {
        JsonObject m = message(s(b, "MessageId"));
        m.addProperty("VisitedBy", s(m, "VisitedBy", "") + " " + id(user(s(b, "UserId"))));
        return ok(null);
    }

    /** UserType "1": the city's messages to the user; "0": the user's messages to the city. */
    private JsonObject personalMessages(JsonObject b) {
        String user = id(user(s(b, "UserId"))), side = "1".equals(s(b, "UserType")) ? "ToUserId" : "FromUserId";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : messages.values())
            if (user.equals(s(m, side)))
                rows.add(obj("MessageId", s(m, "MessageId"), "UserFullName", s(m, "UserFullName"), "MessageTitle", s(m, "MessageTitle", s(m, "MessageSummaryDesc")),
                        "MessageTime", s(m, "Time"), "MessageTimeSolar", solar(l(m, "Time")), "MessageDesc", s(m, "MessageDesc"),
                        "MessageSummaryDesc", s(m, "MessageSummaryDesc"), "MessageIsPersonal", side.equals("ToUserId"),
                        "AttachmentCount", (int) attachments.values().stream().filter(a -> "message".equals(s(a, "Kind")) && s(m, "MessageId").equals(s(a, "OwnerId"))).count()));
        return ok(rows);
    }

    private JsonObject sendToAdmin(JsonObject b) {
        JsonObject u = user(s(b, "UserId"));
        String text = s(b, "MessageDesc", "");
        JsonElement ids = b.get("AttachmentIds");
        if (text.trim().isEmpty() && (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0))
            throw new Refused("متن پیام را بنویسید");
        String id = String.valueOf(++lastMessage);
        messages.put(id, obj("MessageId", id, "FromUserId", id(u), "UserFullName", fullName(u), "MessageDesc", text,
                "MessageSummaryDesc", text.length() > 40 ? text.substring(0, 40) + "…" : text, "Time", System.currentTimeMillis()));
        claim(ids, u, "message", id);
        return ok(id);
    }

    // ---- attachments

    /** Gives the owner those of the ids that are the user's attachments, of that kind (any if null), and have no owner yet. */
    private void claim(JsonElement ids, JsonObject u, String kind, String owner) {
        if (ids == null || !ids.isJsonArray()) return;
        for (JsonElement e : ids.getAsJsonArray()) {
            JsonObject a = attachments.get(e.getAsString());
            if (a != null && (kind == null || kind.equals(s(a, "Kind"))) && s(a, "OwnerId") == null && s(a, "UserId").equals(id(u)))
                a.addProperty("OwnerId", owner);
        }
    }

    private JsonObject submit(JsonObject b, String kind, String owner, String cartable) {
        JsonObject u = user(s(b, "UserId"));
        String name = s(b, "AttachmentFileName", "file");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(s(b, "filebyte", ""));
        } catch (IllegalArgumentException e) {
            throw new Refused("فایل پیوست خراب است");
        }
        String id = keep(obj("Kind", kind, "OwnerId", owner, "CartableId", cartable, "UserId", id(u), "RoleId", s(b, "RoleId"),
                "AttachmentTypeId", s(b, "AttachmentTypeId", "profile".equals(kind) ? "11" : "6"), "AttachmentFileName", name,
                "AttachmentExtention", s(b, "AttachmentExtention", extension(name)), "AttachmentDesc", s(b, "AttachmentDesc", name)), bytes);
        if ("profile".equals(kind)) u.addProperty("ProfileImage", id);
        return ok(obj("AttachmentId", id));
    }

    /** Stores the multipart upload of UplodFileService.ashx, as a report's attachment still without its report. */
    JsonObject upload(Map<String, String> fields, String fileName, byte[] bytes) {
        if (!keyOk(fields.get("Key"))) return obj("Description", "کلید دسترسی نامعتبر است");
        JsonObject u = users.get(fields.get("UserId"));
        if (u == null) return obj("Description", "کاربر پیدا نشد");
        if (bytes == null || bytes.length == 0) return obj("Description", "فایلی فرستاده نشد");
        String name = fileName == null ? "file" : fileName;
        return obj("Description", "Success", "AttachmentId", keep(obj("Kind", "cookie", "UserId", id(u), "AttachmentTypeId",
                fields.getOrDefault("TypeId", "6"), "AttachmentFileName", name, "AttachmentExtention", extension(name), "AttachmentDesc", name), bytes));
    }

    private String keep(JsonObject a, byte[] bytes) {
        if (bytes.length == 0) throw new Refused("فایل پیوست خالی است");
        String id = String.valueOf(++lastAttachment);
        a.addProperty("AttachmentId", id);
        a.addProperty("Time", System.currentTimeMillis());
        attachments.put(id, a);
        files.put(id, bytes);
        return id;
    }

    /** What the server holds of a user, report, cartable entry, attachment or message (its records' names), or null. */
    JsonObject record(String kind, String id) {
        Map<String, JsonObject> records = Map.of("users", users, "reports", reports, "cartables", cartables,
                "attachments", attachments, "messages", messages).get(kind);
        return records == null ? null : records.get(id);
    }

    /** The bytes of an attachment, or null. */
    byte[] file(String id) {
        return files.get(id);
    }

    private JsonObject deleteAttachment(JsonObject b) {
        JsonObject a = attachment(s(b, "AttachmentId"));
        if (!s(a, "UserId").equals(s(b, "UserId"))) throw new Refused("پیوست را تنها فرستنده آن می‌تواند پاک کند");
        attachments.remove(s(a, "AttachmentId"));
        files.remove(s(a, "AttachmentId"));
        return obj("IsValidResult", true, "Description", "پیوست پاک شد");
    }

    private JsonObject attachmentList(String owner, String kinds, String user, String cartable) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : attachments.values())
            if (owner.equals(s(a, "OwnerId")) && kinds.contains(s(a, "Kind"))) rows.add(attachmentRow(a, user, cartable, kinds.equals("message")));
        return ok(rows);
    }

    /** An attachment under the names of CartbaleAttachmentModel; it may be deleted from the entry that it was sent with. */
    private JsonObject attachmentRow(JsonObject a, String user, String cartable, boolean withBytes) {
        JsonObject type = find("attachmentTypes", "AttachmentTypeId", s(a, "AttachmentTypeId")), role = find("roles", "RoleId", s(a, "RoleId"));
        return obj("AttachmentId", s(a, "AttachmentId"), "AttachmentTypeId", s(a, "AttachmentTypeId"), "AttachmentTypeName", s(type, "AttachmentTypeName", ""),
                "AttachmentFileName", s(a, "AttachmentFileName"), "AttachmentDesc", s(a, "AttachmentDesc"), "AttachmentTime", solar(l(a, "Time")),
                "AttachmentUrl", "/Files/" + s(a, "AttachmentId") + s(a, "AttachmentExtention"), "AttachmentContentType", mime(s(a, "AttachmentFileName")),
                "AttachmentCanDelete", cartable != null && cartable.equals(s(a, "CartableId")) && s(a, "UserId").equals(user),
                "OwnerId", n(a, "OwnerId"), "RoleNameInsert", s(role, "RoleName", ""), "UserFullNameInsert", fullName(users.get(s(a, "UserId"))),
                "filebyte", withBytes ? Base64.getEncoder().encodeToString(files.get(s(a, "AttachmentId"))) : "");
    }

    private JsonObject attachmentInfo(JsonObject a) {
        return obj("AttachmentId", s(a, "AttachmentId"), "AttachmentTypeId", s(a, "AttachmentTypeId"), "AttachmentFileName", s(a, "AttachmentFileName"),
                "AttachmentExtention", s(a, "AttachmentExtention"), "AttachmentDesc", s(a, "AttachmentDesc"), "AttachmentTime", solar(l(a, "Time")),
                "OwnerId", s(a, "OwnerId"), "filebyte", Base64.getEncoder().encodeToString(files.get(s(a, "AttachmentId"))));
    }

    /** The request's attachment, if it belongs to that owner. */
    private JsonObject owned(JsonObject b, String owner) {
        JsonObject a = attachment(s(b, "AttachmentId"));
        if (owner != null && !owner.equals(s(a, "OwnerId"))) throw new Refused("پیوست پیدا نشد");
        return a;
    }

    private List<JsonObject> reportAttachments(JsonObject r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : attachments.values()) if (s(r, "CookieId").equals(s(a, "OwnerId")) && !"message profile".contains(s(a, "Kind"))) rows.add(a);
        return rows;
    }

    private String profileImage(JsonObject u) {
        byte[] bytes = files.get(s(u, "ProfileImage"));
        return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes);
    }

    static String mime(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static String extension(String name) {
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }

    // ---- look-ups

    private JsonObject user(String id) {
        return known(users, id, "کاربر پیدا نشد");
    }

    private JsonObject byName(String name) {
        for (JsonObject u : users.values()) if (s(u, "UserName").equalsIgnoreCase(name == null ? "" : name.trim())) return u;
        return null;
    }

    private JsonObject report(String id) {
        return known(reports, id, "گزارش پیدا نشد");
    }

    private JsonObject cartable(String id) {
        return known(cartables, id, "این مورد در کارتابل پیدا نشد");
    }

    private JsonObject attachment(String id) {
        return known(attachments, id, "پیوست پیدا نشد");
    }

    private JsonObject message(String id) {
        return known(messages, id, "پیام پیدا نشد");
    }

    /** The entry under the id; an unknown id is refused with that text. */
    private static JsonObject known(Map<String, JsonObject> entries, String id, String refusal) {
        JsonObject o = id == null ? null : entries.get(id);
        if (o == null) throw new Refused(refusal);
        return o;
    }

    private static String id(JsonObject u) {
        return s(u, "UserId");
    }

    private static String fullName(JsonObject u) {
        return u == null ? "" : s(u, "FirstName") + " " + s(u, "LastName");
    }

    private static List<String> roles(JsonObject u) {
        List<String> ids = new ArrayList<>();
        for (JsonObject r : list(u, "Roles")) ids.add(r.get("Id").getAsString());
        return ids;
    }

    /** The staff who hold the role. */
    private List<JsonObject> staff(String role) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : users.values()) if (roles(u).contains(role)) rows.add(u);
        return rows;
    }

    private JsonObject status(JsonObject r) {
        return find("statuses", "CookieStatusId", s(r, "CookieStatusId"));
    }

    /** The next statuses that a status offers the staff, or (citizen) the one who sent the report. */
    private static List<JsonObject> nodes(JsonObject status, boolean citizen) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : list(status, "Next")) if (yes(x, "ForCitizen") == citizen) rows.add(x);
        return rows;
    }

    private static JsonArray causes(JsonObject node, String idName, String nameName) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : list(node, "Causes")) rows.add(obj(idName, s(c, "Id"), nameName, s(c, "Name")));
        return rows;
    }

    private JsonObject subject(JsonObject r) {
        return find("subjects", "Id", s(r, "SubjectId"));
    }

    private JsonObject group(JsonObject r) {
        return find("subjectGroups", "Id", s(r, "SubjectGroupId"));
    }

    private JsonObject subjectClass(JsonObject r) {
        return find("subjectClasses", "Id", s(r, "SubjectClassId"));
    }

    private String departmentName(JsonObject r) {
        return s(find("departments", "DepartmentId", s(r, "DepartmentId")), "DepartmentName", "");
    }

    private String priorityName(JsonObject r) {
        return s(find("priorities", "SubjectPriorityId", s(r, "SubjectPriorityId")), "SubjectPriorityName", "");
    }

    private String areaName(String id) {
        return s(find("areas", "Id", id), "Name", "");
    }

    /** When the report is due: its subject gives the days. */
    private long deadline(JsonObject r) {
        return l(r, "Submitted") + n(subject(r), "Days") * DAY;
    }

    private static int votes(JsonObject r, boolean agree) {
        int count = 0;
        for (JsonObject c : list(r, "Comments")) if (yes(c, "IsAgree") == agree) count++;
        return count;
    }

    private int count(List<JsonObject> inbox, String key, String value) {
        int count = 0;
        for (JsonObject c : inbox) if (s(report(s(c, "CookieId")), key).equals(value)) count++;
        return count;
    }

    private boolean mentions(JsonObject place, String word) {
        return s(place, "Title").contains(word) || s(place, "Address").contains(word) || s(place, "Neighbourhood").contains(word);
    }

    private JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        for (JsonObject p : list("places")) if (best == null || meters(p, lat, lng) < meters(best, lat, lng)) best = p;
        return best;
    }

    private static double meters(JsonObject place, double lat, double lng) {
        return meters(d(place, "Latitude"), d(place, "Longitude"), lat, lng);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6_371_000;
    }

    /** A coordinate as a number's text, or null when the report has none. */
    private static String coordinate(JsonObject r, String key) {
        return s(r, key).isEmpty() ? null : s(r, key);
    }

    /** Whether the time's day lies within the request's prefix+"From" and prefix+"To" days (yyyy/MM/dd). */
    private static boolean within(long time, JsonObject b, String prefix) {
        String day = solar(time), from = latin(s(b, prefix + "From", "")), to = latin(s(b, prefix + "To", ""));
        if (day.isEmpty()) return from.isEmpty() && to.isEmpty();
        day = day.substring(0, 10);
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    // ---- JSON and calendar helpers

    private JsonObject find(String list, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list(list)) if (value.equals(s(o, key))) return o;
        return null;
    }

    private List<JsonObject> list(String name) {
        return list(seed, name);
    }

    private static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> rows = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(name);
        if (e != null && e.isJsonArray())
            for (JsonElement x : e.getAsJsonArray()) rows.add(x.isJsonObject() ? x.getAsJsonObject() : obj("Id", x.getAsString()));
        return rows;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows, Comparator<JsonObject> order) {
        rows.sort(order);
        return rows;
    }

    /** The value under the key (else under the key in another case) as text; null when absent or null. */
    static String s(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null)
            for (Map.Entry<String, JsonElement> x : o.entrySet()) if (x.getKey().equalsIgnoreCase(key)) e = x.getValue();
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value's text, or the fallback when it is absent or empty. */
    static String s(JsonObject o, String key, String fallback) {
        String v = s(o, key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    static boolean has(JsonObject o, String key) {
        return !s(o, key, "").isEmpty();
    }

    static boolean yes(JsonObject o, String key) {
        return "true".equalsIgnoreCase(s(o, key));
    }

    static int n(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long l(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(latin(s(o, key)));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Persian and Arabic digits as Latin ones. */
    static String latin(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder();
        for (char ch : text.toCharArray())
            out.append(ch >= '۰' && ch <= '۹' ? (char) ('0' + ch - '۰') : ch >= '٠' && ch <= '٩' ? (char) ('0' + ch - '٠') : ch);
        return out.toString();
    }

    /** An object from key, value pairs: text, numbers, booleans, JSON and lists of objects; null stays JSON null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Collection ? arr((Collection<?>) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Collection<?> rows) {
        JsonArray a = new JsonArray();
        for (Object row : rows) a.add((JsonElement) row);
        return a;
    }

    static JsonObject ok(Object resultvalue) {
        return obj("IsValidResult", true, "Description", "Succeed", "resultvalue", resultvalue);
    }

    static JsonObject refusal(String description) {
        return obj("IsValidResult", false, "Description", description);
    }

    /** A time as the Persian (solar) calendar's "yyyy/MM/dd HH:mm" in Tehran; "" for none. */
    static String solar(long time) {
        if (time <= 0) return "";
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), TEHRAN);
        int[] j = jalali(time);
        return String.format(Locale.ROOT, "%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], t.getHour(), t.getMinute());
    }

    /** The solar year, month and day of a time in Tehran (the usual arithmetic conversion). */
    static int[] jalali(long time) {
        LocalDate g = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), TEHRAN).toLocalDate();
        int[] monthStarts = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = g.getYear(), gy2 = g.getMonthValue() > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + g.getDayOfMonth() + monthStarts[g.getMonthValue() - 1];
        int year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return days < 186 ? new int[]{year, 1 + days / 31, 1 + days % 31} : new int[]{year, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }
}
