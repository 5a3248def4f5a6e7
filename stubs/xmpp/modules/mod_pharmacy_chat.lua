-- Chat server module (stubs/xmpp): what the app needs beyond a stock Prosody, standing in for the server plugin of its
-- maker; not part of the app. It keeps the messages it routes between users (in memory, for this run), answers the
-- app's chat-log query from them, sends the server receipt for each message that asks for one, and sends back-end
-- system messages that local programs post to it over loopback HTTP (POST /pharmacy_chat/push).

local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local json = require "util.json";
local now = require "util.time".now;
local uuid = require "util.uuid".generate;

local LOGS_NS = "cn.sytalor.openfire.GetChatLogsRequestIq";
local RECEIPTS_NS = "urn:xmpp:receipts";
local PROPERTIES_NS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

module:depends("http");

-- Every message with a body routed between users, oldest first.
local archive = {};

local function properties(stanza)
	local props = {};
	local tag = stanza:get_child("properties", PROPERTIES_NS);
	if tag then
		for property in tag:childtags("property") do
			local name = property:get_child_text("name");
			if name then props[name] = property:get_child_text("value"); end
		end
	end
	return props;
end

local function on_client_message(event)
	local stanza, origin = event.stanza, event.origin;
	local body, id = stanza:get_child_text("body"), stanza.attr.id;
	if body and stanza.attr.to and stanza.attr.type ~= "error" and stanza.attr.type ~= "groupchat" then
		local props = properties(stanza);
		table.insert(archive, {
			msgId = id or uuid(), fromJid = jid_bare(stanza.attr.from), toJid = jid_bare(stanza.attr.to),
			type = props.type or "0", msgTime = string.format("%d", math.floor(now() * 1000)), message = body,
			serviceLogId = props.serviceLogId or "", serviceType = props.serviceType or "",
		});
	end
	-- The server receipt (type normal, from the bare domain) once the message has been routed.
	if id and stanza:get_child("request", RECEIPTS_NS) then
		local to = origin.full_jid;
		module:add_timer(0, function ()
			module:send(st.message({ from = module.host, to = to, type = "normal", id = uuid() })
				:tag("received", { xmlns = RECEIPTS_NS, id = id }):up());
		end);
	end
end

module:hook("pre-message/bare", on_client_message);
module:hook("pre-message/full", on_client_message);

-- The chat-log query: up to <limit> logs of each <chat jid1 jid2/> pair (and order, when serviceLogId is given),
-- older than <timePoint> (ms) when beforeFlag is 1, newer otherwise; oldest first.
local function on_logs_query(event)
	local stanza, origin = event.stanza, event.origin;
	local query = stanza.tags[1];
	local time_point = tonumber(query:get_child_text("timePoint")) or now() * 1000;
	local before = query:get_child_text("beforeFlag") == "1";
	local service_id = query:get_child_text("serviceLogId") or "";
	local limit = tonumber(query:get_child_text("limit")) or 50;
	local reply = st.reply(stanza):tag("query", { xmlns = LOGS_NS }):tag("chatLogs");
	local users = query:get_child("chatUsers");
	for chat in (users and users:childtags("chat") or function () end) do
		local a, b = chat.attr.jid1, chat.attr.jid2;
		local found = {};
		for _, log in ipairs(archive) do
			local t = tonumber(log.msgTime);
			if ((log.fromJid == a and log.toJid == b) or (log.fromJid == b and log.toJid == a))
					and (service_id == "" or log.serviceLogId == service_id)
					and (before and t < time_point or not before and t > time_point) then
				table.insert(found, log);
			end
		end
		-- The newest <limit> before the time point, or the oldest <limit> after it.
		local from = before and math.max(1, #found - limit + 1) or 1;
		for i = from, math.min(#found, from + limit - 1) do
			reply:tag("log", found[i]):up();
		end
	end
	origin.send(reply);
	return true;
end

module:hook("iq-get/bare/" .. LOGS_NS .. ":query", on_logs_query);
module:hook("iq-get/host/" .. LOGS_NS .. ":query", on_logs_query);

-- Back-end system messages: {"to": "employee_10001", "subject": "303", "body": "..."} sent from the bare domain,
-- type normal, to the user's bare JID (offline storage keeps it until the user comes online).
module:provides("http", {
	route = {
		["POST /push"] = function (event)
			local data = json.decode(event.request.body or "");
			if type(data) ~= "table" or type(data.to) ~= "string" or data.to == "" then
				return 400;
			end
			local to = data.to:find("@", 1, true) and data.to or (data.to .. "@" .. module.host);
			local id = uuid();
			local message = st.message({ from = module.host, to = to, type = "normal", id = id });
			if data.subject then message:text_tag("subject", tostring(data.subject)); end
			if data.body then message:text_tag("body", tostring(data.body)); end
			module:send(message);
			event.response.headers.content_type = "text/plain";
			return id;
		end;
	};
});
