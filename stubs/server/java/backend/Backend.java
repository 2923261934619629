// Stand-in for the service backend: the data (loaded from seed.json) and the routes that read and
// change it. Every POST changes the data for real; lists follow the query and the token's user.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    static final long DAY = 24L * 60 * 60 * 1000;
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");
    private static final List<Integer> CLOSED_INCIDENT = Arrays.asList(7, 9);
    private static final List<Integer> CLOSED_EVENT = Arrays.asList(4, 5, 8);
    /** Dictionaries served as the seed holds them: path after android-rest/ to seed table. */
    private static final Map<String, String> DICTIONARIES = new HashMap<>();

    static {
        String[][] pairs = {
                {"siteVisit/cars", "cars"}, {"incident/transitionsList", "incidentTransitions"},
                {"incident/causeClassesList", "causeClasses"}, {"incident/solutionClassesList", "solutionClasses"},
                {"siteVisit/transitionsList", "siteVisitTransitions"}, {"incident/incidentStatusesList", "incidentStatuses"},
                {"incident/logCauseClassesList", "logCauseClasses"}, {"event/statusesList", "eventStatuses"},
                {"event/transitionsList", "eventTransitions"}, {"event/taskClasses", "taskClasses"},
                {"incident/impactsList", "impacts"}, {"siteVisit/statusesList", "siteVisitStatuses"},
                {"event/activityTypes", "activityTypes"}, {"event/activities", "activities"},
                {"event/activitiyTypes2UnitFunction", "activityTypes2UnitFunction"}, {"region/list", "regions"},
                {"incident/delayReasons", "delayReasons"}, {"event/eventClosureTypes", "closureTypes"},
                {"siteVisit/travelModes", "travelModes"}, {"site/fastTravelSites", "sites"}};
        for (String[] pair : pairs) {
            DICTIONARIES.put(pair[0], pair[1]);
        }
    }

    private final Map<String, ArrayNode> tables = new HashMap<>();
    private final Map<String, ObjectNode> tokens = new HashMap<>();
    private final long loadedAt = System.currentTimeMillis();
    private long nextId = 100000;

    /** The backend answers with this message and status ERROR. */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** No such route or object: answered with HTTP 404. */
    static final class NotFound extends Exception {
    }

    public Backend() throws Exception {
        JsonNode seed = BackendServer.JSON.readTree(new File(System.getProperty("backend.seed", "stubs/server/seed.json")));
        Iterator<Map.Entry<String, JsonNode>> fields = seed.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> table = fields.next();
            tables.put(table.getKey(), (ArrayNode) resolveTimes(table.getValue()));
        }
    }

    /** Seed times are written as "now", "now+2h", "now-3d"…: they become epoch milliseconds. */
    private JsonNode resolveTimes(JsonNode node) {
        if (node.isTextual()) {
            Matcher m = RELATIVE_TIME.matcher(node.asText());
            if (!m.matches()) return node;
            long offset = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            long unit = m.group(2) == null ? 0 : "smhd".indexOf(m.group(2)) == 0 ? 1000 : "smhd".indexOf(m.group(2)) == 1 ? 60000
                    : "smhd".indexOf(m.group(2)) == 2 ? 3600000 : DAY;
            return NODES.numberNode(loadedAt + offset * unit);
        }
        if (node.isArray()) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) array.set(i, resolveTimes(array.get(i)));
        } else if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                e.setValue(resolveTimes(e.getValue()));
            }
        }
        return node;
    }

    // ---- access for tests and the start -------------------------------------------------------

    /** A row of a seed table, as the backend holds it now (changes show). */
    public synchronized ObjectNode row(String table, long id) {
        return find(table, id);
    }

    /** The rows of a seed table whose field has the value. */
    public synchronized List<ObjectNode> rows(String table, String field, long value) {
        return where(table, r -> r.path(field).asLong() == value);
    }

    /** A visit with its incidents and events, as the backend sends it. */
    public synchronized JsonNode visitWithObjects(long visitId) {
        return siteVisitWithObjects(find("siteVisits", visitId));
    }

    /** A new row in a seed table, as another user's change would add it. */
    public synchronized ObjectNode addRow(String table) {
        return tables.get(table).addObject();
    }

    /** Makes a token issued earlier expire now. */
    public synchronized void expire(String token) {
        tokens.get(token).put("expiresAt", System.currentTimeMillis() - 1000);
    }

    // ---- routing -------------------------------------------------------------------------------

    synchronized JsonNode handle(BackendServer.Request r) throws Exception {
        String[] p = r.path;
        String path = String.join("/", p);
        if (p[0].equals("auth") && p.length == 2 && p[1].equals("register") && r.method.equals("POST")) {
            Map<String, String> form = BackendServer.params(new String(r.body, StandardCharsets.UTF_8));
            return register(form.get("userName"), form.get("password"));
        }
        if (p[0].equals("auth") && p.length == 2 && !p[1].equals("registerFireBase")) {
            return validToken(p[1]);
        }
        ObjectNode user = user(r.token);
        long me = user.get("employeeId").asLong();
        if (path.equals("auth/registerFireBase")) {
            user.put("fbToken", r.query.get("fbToken"));
            return NODES.objectNode().put("id", user.get("id").asLong()).put("type", "fbToken").put("ts", now());
        }
        if (DICTIONARIES.containsKey(path)) {
            return tables.get(DICTIONARIES.get(path)).deepCopy();
        }
        if (path.equals("workgroup/list")) {
            return workgroups(Long.parseLong(r.query.getOrDefault("ts", "0")));
        }
        if (path.equals("site/sitesforme")) {
            long region = employee(me).get("logicalRegion").asLong();
            return array(where("sites", s -> s.path("logicalRegion").asLong() == region));
        }
        if (p[0].equals("incident")) {
            return incidents(r, user, me);
        }
        if (p[0].equals("event")) {
            return events(r, user, me);
        }
        if (p[0].equals("site") && p.length == 3) {
            return site(p[2], p[1]);
        }
        if (p[0].equals("siteVisit")) {
            return siteVisits(r, user);
        }
        if (p[0].equals("overall") && p.length == 3 && p[1].equals("emp")) {
            return employeeOverall(Long.parseLong(p[2]));
        }
        if (p[0].equals("wtr")) {
            return wtr(r, user, me);
        }
        throw new NotFound();
    }

    // ---- auth ----------------------------------------------------------------------------------

    private JsonNode register(String login, String password) throws Refused {
        List<ObjectNode> users = where("users", u -> u.get("login").asText().equals(login));
        if (users.isEmpty()) throw new Refused("Пользователь " + login + " не найден");
        if (!users.get(0).get("password").asText().equals(password)) throw new Refused("Неверный пароль");
        ObjectNode token = NODES.objectNode();
        token.put("id", ++nextId);
        token.put("token", UUID.randomUUID().toString());
        token.put("createdAt", now());
        token.put("expiresAt", now() + DAY);
        token.put("userId", users.get(0).get("id").asLong());
        tokens.put(token.get("token").asText(), token);
        return tokenEntity(token);
    }

    private ObjectNode tokenEntity(ObjectNode token) {
        ObjectNode entity = token.deepCopy();
        entity.remove("userId");
        entity.set("user", userEntity(token.get("userId").asLong()));
        return entity;
    }

    private JsonNode validToken(String value) throws Refused {
        user(value);
        return tokenEntity(tokens.get(value));
    }

    private ObjectNode user(String value) throws Refused {
        ObjectNode token = value == null ? null : tokens.get(value);
        if (token == null) throw new Refused("Invalid token");
        if (token.get("expiresAt").asLong() < now()) throw new Refused("Token expired");
        return find("users", token.get("userId").asLong());
    }

    // ---- incidents -----------------------------------------------------------------------------

    private JsonNode incidents(BackendServer.Request r, ObjectNode user, long me) throws Exception {
        String[] p = r.path;
        if (p.length == 2 && p[1].equals("list")) {
            List<Long> groups = groupsOf(me);
            String q = r.query.getOrDefault("q", "");
            Predicate<ObjectNode> filter = q.equals("myGroupIncidents")
                    ? i -> groups.contains(i.path("executorGroup").asLong()) && !CLOSED_INCIDENT.contains(i.get("status").asInt())
                    : q.equals("myIncidents") ? i -> i.path("executor").asLong() == me && !CLOSED_INCIDENT.contains(i.get("status").asInt())
                    : q.equals("myClosedIncidents") ? i -> i.path("executor").asLong() == me && CLOSED_INCIDENT.contains(i.get("status").asInt())
                    : i -> false;
            ArrayNode list = NODES.arrayNode();
            for (ObjectNode incident : where("incidents", filter)) list.add(incident(incident));
            return list;
        }
        if (p.length < 3) throw new NotFound();
        long id = Long.parseLong(p[1]);
        ObjectNode incident = get("incidents", id);
        String what = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        switch (what) {
            case "details":
                return incident(incident);
            case "comments":
                return comments("incidentComments", "incidentId", id);
            case "comments/add":
                addComment("incidentComments", "incidentId", id, user, r.json().path("result"));
                return comments("incidentComments", "incidentId", id);
            case "logs":
                return logs("incidentLogs", "incidentId", id, "incidentStatuses", "incidentStatus");
            case "alarms":
                return array(rows("alarms", "incidentId", id));
            case "change":
                return changeIncident(incident, user, r.json().path("result"));
            default:
                throw new NotFound();
        }
    }

    private JsonNode changeIncident(ObjectNode incident, ObjectNode user, JsonNode change) throws Refused {
        int from = incident.get("status").asInt();
        int to = change.path("status").asInt();
        long customer = incident.get("customer").asLong();
        boolean permitted = !where("incidentTransitions", t -> t.get("fromId").asInt() == from && t.get("toId").asInt() == to
                && t.get("customer").asLong() == customer && t.get("isPermitted").asBoolean()).isEmpty();
        if (!permitted) {
            throw new Refused("Переход инцидента из статуса «" + statusName("incidentStatuses", "nsnNameLocal", from)
                    + "» в статус «" + statusName("incidentStatuses", "nsnNameLocal", to) + "» запрещён");
        }
        incident.put("status", to);
        copyIfPresent(change, "executorGroup", incident, "executorGroup");
        if (change.hasNonNull("executorGroup")) {
            incident.set("executor", opt(change, "executor"));
        }
        copyIfPresent(change, "causeClass", incident, "incidentCauseclass");
        copyIfPresent(change, "solutionClass", incident, "incidentSolutionclass");
        copyIfPresent(change, "causeText", incident, "causeText");
        copyIfPresent(change, "solutionText", incident, "solution");
        copyIfPresent(change, "fixDate", incident, "fixDate");
        copyIfPresent(change, "delayReason", incident, "delayReason");
        incident.put("updatedAt", now());
        incident.put("updatedBy", user.get("id").asLong());
        addLog("incidentLogs", "incidentId", incident, to, change, user);
        return incident(incident);
    }

    ObjectNode incident(ObjectNode row) {
        ObjectNode incident = row.deepCopy();
        incident.set("executor", employeeOrNull(row.path("executor")));
        incident.set("registrator", employeeOrNull(row.path("registrator")));
        incident.set("updatedBy", row.has("updatedBy") ? userEntity(row.get("updatedBy").asLong()) : NODES.nullNode());
        ObjectNode site = row.has("mainSiteId") ? find("sites", row.get("mainSiteId").asLong()) : null;
        if (site != null) {
            incident.put("mainSite", site.get("nameRus").asText());
            incident.put("mainSiteNumber", site.get("number").asText());
            incident.put("siteNameAndAddress", site.get("nameRus").asText() + ", " + site.get("address").asText());
        }
        long id = row.get("id").asLong();
        incident.put("isAnySiteVisit", !where("siteVisits", v -> contains(v.path("incidentIds"), id)).isEmpty());
        incident.put("actAlarmsCnt", where("alarms", a -> a.path("incidentId").asLong() == id && a.path("isActive").asInt() == 1).size());
        return incident;
    }

    // ---- events --------------------------------------------------------------------------------

    private JsonNode events(BackendServer.Request r, ObjectNode user, long me) throws Exception {
        String[] p = r.path;
        if (p.length == 2 && p[1].equals("list")) {
            List<Long> groups = groupsOf(me);
            String q = r.query.getOrDefault("q", "");
            Predicate<ObjectNode> filter = q.equals("myGroupEvents")
                    ? e -> groups.contains(e.path("executorGroup").asLong()) && !CLOSED_EVENT.contains(e.get("status").asInt())
                    : q.equals("myActiveEvents") ? e -> e.path("executor").asLong() == me && !CLOSED_EVENT.contains(e.get("status").asInt())
                    : q.equals("myClosedEvents") ? e -> e.path("executor").asLong() == me && CLOSED_EVENT.contains(e.get("status").asInt())
                    : e -> false;
            ArrayNode list = NODES.arrayNode();
            for (ObjectNode event : where("events", filter)) list.add(event(event));
            return list;
        }
        if (p.length == 2 && p[1].equals("create") && r.method.equals("POST")) {
            return createEvent(user, r.json().path("result"));
        }
        long id = Long.parseLong(p[1]);
        ObjectNode event = get("events", id);
        if (p.length == 2) return event(event);
        String what = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        switch (what) {
            case "comments":
                return comments("eventComments", "eventId", id);
            case "comments/add":
                addComment("eventComments", "eventId", id, user, r.json().path("result"));
                return comments("eventComments", "eventId", id);
            case "logs":
                return logs("eventLogs", "eventId", id, "eventStatuses", "status");
            case "emails":
                return array(rows("eventEmails", "eventId", id));
            case "change":
                return changeEvent(event, user, r.json().path("result"));
            default:
                throw new NotFound();
        }
    }

    private JsonNode createEvent(ObjectNode user, JsonNode create) {
        ObjectNode event = tables.get("events").addObject();
        event.put("id", ++nextId);
        event.set("description", opt(create, "description"));
        event.set("taskClass", opt(create, "taskClassId"));
        event.set("customer", opt(create, "customerId"));
        event.set("executorGroup", opt(create, "executorGroupId"));
        event.set("executor", opt(create, "executorId"));
        event.set("registrator", opt(create, "registratorId"));
        event.set("requestor", opt(create, "requestorId"));
        event.set("siteId", opt(create, "mainObjId"));
        event.set("activity", opt(create, "activityId"));
        ObjectNode activity = find("activities", create.path("activityId").asLong());
        if (activity != null) {
            event.put("activityType", find("activityTypes", activity.get("activityType").asLong()).get("nameLocal").asText());
        }
        event.set("actualStartTime", opt(create, "actualStart"));
        event.set("isExtraWork", opt(create, "isExtraWork"));
        event.set("serviceImpactIsExist", opt(create, "serviceImpactIsExist"));
        event.put("status", create.path("executorId").isNull() || create.path("executorId").isMissingNode() ? 1 : 2);
        event.put("lifecycleId", 2);
        event.put("createDate", now());
        event.put("updatedAt", now());
        event.put("updatedBy", user.get("id").asLong());
        return event(event);
    }

    private JsonNode changeEvent(ObjectNode event, ObjectNode user, JsonNode change) throws Refused {
        int from = event.get("status").asInt();
        int to = change.path("status").asInt();
        long lifecycle = event.get("lifecycleId").asLong();
        boolean permitted = !where("eventTransitions", t -> t.get("fromId").asInt() == from && t.get("toId").asInt() == to
                && t.get("lifecycleId").asLong() == lifecycle && t.get("isPermitted").asBoolean()).isEmpty();
        if (!permitted) {
            throw new Refused("Переход задачи из статуса «" + statusName("eventStatuses", "nameLocal", from)
                    + "» в статус «" + statusName("eventStatuses", "nameLocal", to) + "» запрещён");
        }
        event.put("status", to);
        copyIfPresent(change, "executorGroup", event, "executorGroup");
        copyIfPresent(change, "executor", event, "executor");
        copyIfPresent(change, "activity", event, "activity");
        copyIfPresent(change, "actualStartTime", event, "actualStartTime");
        copyIfPresent(change, "actualFinishTime", event, "actualFinishTime");
        if (change.hasNonNull("closureType")) {
            event.put("closureType", find("closureTypes", change.get("closureType").asLong()).get("nameLocal").asText());
        }
        event.put("updatedAt", now());
        event.put("updatedBy", user.get("id").asLong());
        addLog("eventLogs", "eventId", event, to, change, user);
        return event(event);
    }

    /** A status-log entry for the change, with the executor the object has now. */
    private void addLog(String table, String key, ObjectNode changed, int status, JsonNode change, ObjectNode user) {
        ObjectNode log = tables.get(table).addObject();
        log.put("id", ++nextId);
        log.put(key, changed.get("id").asLong());
        log.put("status", status);
        log.set("commentText", opt(change, "comment"));
        log.put("updatedAt", now());
        log.put("updatedBy", user.get("id").asLong());
        log.set("executor", opt(changed, "executor"));
        log.set("executorGroup", opt(changed, "executorGroup"));
    }

    /** An object's status log; the status is under statusKey, from the statuses table. */
    private JsonNode logs(String table, String key, long id, String statuses, String statusKey) {
        ArrayNode logs = NODES.arrayNode();
        for (ObjectNode row : rows(table, key, id)) {
            ObjectNode log = NODES.objectNode();
            log.put("id", row.get("id").asLong());
            log.set("commentText", opt(row, "commentText"));
            log.set("updatedAt", row.get("updatedAt"));
            log.set("updatedBy", userEntity(row.get("updatedBy").asLong()));
            log.set(statusKey, find(statuses, row.get("status").asLong()).deepCopy());
            log.set("executor", employeeOrNull(row.path("executor")));
            log.set("executorGroup", workgroupOrNull(row.path("executorGroup")));
            logs.add(log);
        }
        return logs;
    }

    ObjectNode event(ObjectNode row) {
        ObjectNode event = row.deepCopy();
        event.set("executor", employeeOrNull(row.path("executor")));
        event.set("registrator", employeeOrNull(row.path("registrator")));
        event.set("requestor", employeeOrNull(row.path("requestor")));
        event.set("updatedBy", row.has("updatedBy") ? userEntity(row.get("updatedBy").asLong()) : NODES.nullNode());
        ObjectNode site = row.hasNonNull("siteId") ? find("sites", row.get("siteId").asLong()) : null;
        if (site != null) event.put("mainObject", site.get("nameRus").asText());
        return event;
    }

    // ---- comments ------------------------------------------------------------------------------

    private JsonNode comments(String table, String key, long id) {
        ArrayNode comments = NODES.arrayNode();
        for (ObjectNode row : rows(table, key, id)) {
            ObjectNode comment = NODES.objectNode();
            comment.set("commentText", row.get("commentText"));
            comment.put("commentType", row.path("commentType").asText("COMMENT"));
            comment.set("updatedAt", row.get("updatedAt"));
            comment.set("updatedBy", userEntity(row.get("updatedBy").asLong()));
            comments.add(comment);
        }
        return comments;
    }

    private void addComment(String table, String key, long id, ObjectNode user, JsonNode comment) {
        ObjectNode row = tables.get(table).addObject();
        row.put(key, id);
        row.set("commentText", opt(comment, "commentText"));
        row.put("commentType", "COMMENT");
        row.put("updatedAt", now());
        row.put("updatedBy", user.get("id").asLong());
    }

    // ---- sites ---------------------------------------------------------------------------------

    private JsonNode site(String what, String idText) throws NotFound {
        long id = Long.parseLong(idText);
        switch (what) {
            case "networkElements":
                return array(rows("networkElements", "siteId", id));
            case "activeAlarms":
                return array(where("alarms", a -> a.path("siteId").asLong() == id && a.path("isActive").asInt() == 1));
            case "overall":
                ObjectNode overall = NODES.objectNode();
                ArrayNode incidents = overall.putArray("incidents");
                for (ObjectNode i : rows("incidents", "mainSiteId", id)) incidents.add(incident(i));
                ArrayNode events = overall.putArray("events");
                for (ObjectNode e : rows("events", "siteId", id)) events.add(event(e));
                ArrayNode visits = overall.putArray("siteVisits");
                for (ObjectNode v : rows("siteVisits", "siteId", id)) visits.add(siteVisit(v));
                overall.put("incidentsCount", incidents.size());
                overall.put("eventsCount", events.size());
                overall.put("siteVisitsCount", visits.size());
                return overall;
            default:
                throw new NotFound();
        }
    }

    // ---- site visits ---------------------------------------------------------------------------

    private JsonNode siteVisits(BackendServer.Request r, ObjectNode user) throws Exception {
        String[] p = r.path;
        if (p.length == 2 && p[1].equals("create") && r.method.equals("POST")) {
            return createSiteVisit(user, r.json().path("result"));
        }
        if (p.length != 3) throw new NotFound();
        ObjectNode visit = get("siteVisits", Long.parseLong(p[1]));
        switch (p[2]) {
            case "incidentsAndEventsObj":
                return siteVisitWithObjects(visit);
            case "alarms":
                return array(rows("alarms", "siteId", visit.get("siteId").asLong()));
            case "change":
                return changeSiteVisit(visit, user, r.json().path("result"));
            case "changeTravelMode":
                JsonNode change = r.json().path("result");
                visit.put("travelMode", change.path("newTravelModeId").asInt());
                visit.set("carId", opt(change, "newCarId"));
                touch(visit, user);
                return siteVisit(visit);
            default:
                throw new NotFound();
        }
    }

    private JsonNode createSiteVisit(ObjectNode user, JsonNode create) throws Refused {
        ObjectNode site = find("sites", create.path("siteId").asLong());
        if (site == null) throw new Refused("Сайт " + create.path("siteId").asText() + " не найден");
        ObjectNode visit = tables.get("siteVisits").addObject();
        visit.put("id", ++nextId);
        visit.put("status", 1);
        visit.put("siteId", site.get("id").asLong());
        visit.set("customer", site.get("customer"));
        visit.set("description", opt(create, "description"));
        ArrayNode engineers = visit.putArray("engineers");
        for (JsonNode e : create.path("empIds")) engineers.add(e.asLong());
        long executor = engineers.size() > 0 ? engineers.get(0).asLong() : user.get("employeeId").asLong();
        visit.put("executor", executor);
        visit.set("executorGroup", employee(executor).get("firstWorkGroup"));
        visit.put("travelMode", create.path("travelModeId").asInt(0));
        visit.set("carId", opt(create, "carId"));
        visit.set("incidentIds", create.path("incidentIds").isArray() ? create.get("incidentIds") : NODES.arrayNode());
        visit.set("eventIds", create.path("eventIds").isArray() ? create.get("eventIds") : NODES.arrayNode());
        visit.put("openDate", create.path("openDate").asLong(now()));
        touch(visit, user);
        return siteVisitWithObjects(visit);
    }

    private JsonNode changeSiteVisit(ObjectNode visit, ObjectNode user, JsonNode change) throws Refused {
        int from = visit.get("status").asInt();
        int to = change.path("status").asInt();
        boolean permitted = !where("siteVisitTransitions", t -> t.get("fromId").asInt() == from && t.get("toId").asInt() == to
                && t.get("isPermitted").asBoolean()).isEmpty();
        if (!permitted) {
            throw new Refused("Переход поездки из статуса «" + statusName("siteVisitStatuses", "nameLocal", from)
                    + "» в статус «" + statusName("siteVisitStatuses", "nameLocal", to) + "» запрещён");
        }
        visit.put("status", to);
        if (to == 6) visit.put("closeDate", now());
        copyIfPresent(change, "comment", visit, "comment");
        touch(visit, user);
        return siteVisitWithObjects(visit);
    }

    private void touch(ObjectNode visit, ObjectNode user) {
        visit.put("updatedAt", now());
        visit.put("updatedBy", user.get("id").asLong());
    }

    ObjectNode siteVisitWithObjects(ObjectNode visit) {
        ObjectNode result = NODES.objectNode();
        result.set("siteVisit", siteVisit(visit));
        ArrayNode incidents = result.putArray("incidents");
        for (JsonNode id : visit.path("incidentIds")) incidents.add(incident(find("incidents", id.asLong())));
        ArrayNode events = result.putArray("events");
        for (JsonNode id : visit.path("eventIds")) events.add(event(find("events", id.asLong())));
        return result;
    }

    ObjectNode siteVisit(ObjectNode row) {
        ObjectNode visit = NODES.objectNode();
        visit.put("id", row.get("id").asLong());
        visit.set("status", find("siteVisitStatuses", row.get("status").asLong()).deepCopy());
        visit.set("description", opt(row, "description"));
        visit.set("executor", employeeOrNull(row.path("executor")));
        visit.set("executorGroup", opt(row, "executorGroup"));
        visit.set("site", find("sites", row.get("siteId").asLong()).deepCopy());
        visit.set("openDate", opt(row, "openDate"));
        visit.set("closeDate", opt(row, "closeDate"));
        visit.set("updatedBy", row.has("updatedBy") ? userEntity(row.get("updatedBy").asLong()) : NODES.nullNode());
        visit.set("updatedAt", opt(row, "updatedAt"));
        visit.set("car", row.hasNonNull("carId") ? find("cars", row.get("carId").asLong()).deepCopy() : NODES.nullNode());
        visit.set("customer", opt(row, "customer"));
        visit.set("registrator", employeeOrNull(row.path("executor")));
        ArrayNode engineers = visit.putArray("engineers");
        for (JsonNode e : row.path("engineers")) engineers.add(employee(e.asLong()));
        visit.put("travelMode", row.path("travelMode").asInt());
        return visit;
    }

    // ---- engineer overall ----------------------------------------------------------------------

    private JsonNode employeeOverall(long employeeId) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Predicate<ObjectNode> isToday = r -> r.path("deadLine").asLong(r.path("plannedStartTime").asLong(r.path("openDate").asLong(0))) >= today
                && r.path("deadLine").asLong(r.path("plannedStartTime").asLong(r.path("openDate").asLong(0))) < today + DAY;
        List<ObjectNode> incidents = where("incidents", i -> i.path("executor").asLong() == employeeId && !CLOSED_INCIDENT.contains(i.get("status").asInt()));
        List<ObjectNode> events = where("events", e -> e.path("executor").asLong() == employeeId && !CLOSED_EVENT.contains(e.get("status").asInt()));
        List<ObjectNode> visits = where("siteVisits", v -> contains(v.path("engineers"), employeeId) && v.get("status").asInt() != 6);
        ObjectNode overall = NODES.objectNode();
        overall.put("activeIncidentsCnt", incidents.size());
        overall.put("todayIncidentsCnt", incidents.stream().filter(isToday).count());
        overall.put("activeEventsCnt", events.size());
        overall.put("todayEventsCnt", events.stream().filter(isToday).count());
        overall.put("activeSiteVisitsCnt", visits.size());
        overall.put("todaySiteVisitsCnt", visits.stream().filter(isToday).count());
        return overall;
    }

    // ---- work-time entries ---------------------------------------------------------------------

    private JsonNode wtr(BackendServer.Request r, ObjectNode user, long me) throws Exception {
        String[] p = r.path;
        if (p.length == 3 && p[2].equals("copy") && r.method.equals("POST")) {
            ObjectNode source = find("wtrEntries", Long.parseLong(p[1]));
            if (source == null || source.get("employee").asLong() != me) throw new Refused("Запись не найдена");
            ZoneId zone = ZoneId.systemDefault();
            ZonedDateTime from = Instant.ofEpochMilli(source.get("fromDate").asLong()).atZone(zone);
            long duration = source.get("toDate").asLong() - source.get("fromDate").asLong();
            for (JsonNode day : r.json().path("result")) {
                LocalDate date = Instant.ofEpochMilli(day.asLong()).atZone(zone).toLocalDate();
                long start = from.with(date).toInstant().toEpochMilli();
                ObjectNode copy = source.deepCopy();
                copy.put("id", ++nextId);
                copy.put("fromDate", start);
                copy.put("toDate", start + duration);
                copy.put("statusId", 0);
                copy.put("createdAt", now());
                copy.put("createdBy", user.get("id").asLong());
                tables.get("wtrEntries").add(copy);
            }
        } else if (!(p.length == 2 && p[1].equals("list"))) {
            throw new NotFound();
        }
        ArrayNode entries = NODES.arrayNode();
        for (ObjectNode row : rows("wtrEntries", "employee", me)) {
            ObjectNode entry = row.deepCopy();
            entry.set("employee", employee(me));
            entry.set("createdBy", row.has("createdBy") ? userEntity(row.get("createdBy").asLong()) : NODES.nullNode());
            entries.add(entry);
        }
        return entries;
    }

    // ---- people and groups ---------------------------------------------------------------------

    private JsonNode workgroups(long since) {
        ArrayNode groups = NODES.arrayNode();
        if (since >= loadedAt) return groups;
        for (JsonNode row : tables.get("workgroups")) groups.add(workgroup((ObjectNode) row, true));
        return groups;
    }

    private ObjectNode workgroup(ObjectNode row, boolean withEmployees) {
        ObjectNode group = row.deepCopy();
        group.remove("members");
        if (withEmployees) {
            ArrayNode employees = group.putArray("employeeRestEntities");
            for (JsonNode member : row.path("members")) employees.add(employee(member.asLong()));
        }
        return group;
    }

    private JsonNode workgroupOrNull(JsonNode id) {
        return id.isNumber() ? workgroup(find("workgroups", id.asLong()), false) : NODES.nullNode();
    }

    private List<Long> groupsOf(long employeeId) {
        List<Long> groups = new ArrayList<>();
        for (ObjectNode g : where("workgroups", g -> contains(g.path("members"), employeeId))) groups.add(g.get("id").asLong());
        return groups;
    }

    ObjectNode employee(long employeeId) {
        return where("employees", e -> e.get("employeeId").asLong() == employeeId).get(0).deepCopy();
    }

    private JsonNode employeeOrNull(JsonNode id) {
        return id.isNumber() ? employee(id.asLong()) : NODES.nullNode();
    }

    private ObjectNode userEntity(long userId) {
        ObjectNode row = find("users", userId);
        ObjectNode user = NODES.objectNode();
        user.put("id", userId);
        user.set("login", row.get("login"));
        user.set("employee", employee(row.get("employeeId").asLong()));
        return user;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private String statusName(String table, String field, long id) {
        ObjectNode status = find(table, id);
        return status == null ? String.valueOf(id) : status.get(field).asText();
    }

    private static void copyIfPresent(JsonNode from, String field, ObjectNode to, String target) {
        if (from.hasNonNull(field)) to.set(target, from.get(field));
    }

    private static boolean contains(JsonNode array, long value) {
        for (JsonNode item : array) if (item.asLong() == value) return true;
        return false;
    }

    private ObjectNode find(String table, long id) {
        List<ObjectNode> found = where(table, r -> r.path("id").asLong() == id);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<ObjectNode> where(String table, Predicate<ObjectNode> filter) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode row : tables.get(table)) if (filter.test((ObjectNode) row)) found.add((ObjectNode) row);
        return found;
    }

    private static ArrayNode array(List<ObjectNode> rows) {
        ArrayNode array = NODES.arrayNode();
        for (ObjectNode row : rows) array.add(row.deepCopy());
        return array;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JsonNode opt(JsonNode node, String field) {
        return node.hasNonNull(field) ? node.get(field) : NODES.nullNode();
    }

    /** The row with that id, or the route answers 404. */
    private ObjectNode get(String table, long id) throws NotFound {
        ObjectNode row = find(table, id);
        if (row == null) throw new NotFound();
        return row;
    }
}
