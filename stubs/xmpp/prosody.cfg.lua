-- Chat server (stubs/xmpp): Prosody configuration for the app's XMPP chat on this machine; not part of the app.
-- standin.xmpp.ChatServer writes it into its run folder, filling in @DIR@, @MODULES@, @HOST@, @PORT@ and @HTTP_PORT@.
-- Everything stays in that one folder; it is wiped on each start.

run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
plugin_paths = { "@MODULES@" }
admin_socket = "@DIR@/prosody.sock"
certificates = "@DIR@"  -- no certificates: TLS is not used
log = { info = "@DIR@/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }
s2s_ports = {}
http_ports = { @HTTP_PORT@ }
http_interfaces = { "127.0.0.1" }
https_ports = {}
http_default_host = "@HOST@"

-- The app turns TLS off through its own setting xmpp_ssl (false); STARTTLS is not demanded.
c2s_require_encryption = false
allow_registration = false
authentication = "internal_plain"
storage = "internal"

-- presence, message, iq, offline, c2s and posix are loaded by Prosody itself.
-- admin_shell: ChatServer.sessions() lists the sessions through prosodyctl shell.
modules_enabled = { "roster", "saslauth", "disco", "ping", "admin_shell" }
modules_disabled = { "s2s" }

VirtualHost "@HOST@"
    -- What the app needs beyond a stock server: chat-log query, server receipts, back-end messages.
    modules_enabled = { "pharmacy_chat" }
