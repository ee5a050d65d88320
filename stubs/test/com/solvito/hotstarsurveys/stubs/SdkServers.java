package com.solvito.hotstarsurveys.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the SDK's servers. The sync server (POST /sync/v1) registers the device described
 * by the JSON it is sent, and answers 400 to a body it can't read; the settings server
 * (GET /settings.json) serves the settings kept in stubs/settings.json to a caller that names its
 * package.
 */
public class SdkServers {

    private final String settingsFile;
    private final Set<String> registeredDevices = new HashSet<>();

    SdkServers(String settingsFile) {
        this.settingsFile = settingsFile;
    }

    void handleSync(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServers.reply(exchange, 405, "text/plain", "POST only");
            return;
        }
        JSONObject device;
        String packageName;
        try {
            device = new JSONObject(StubServers.readBody(exchange));
            packageName = device.getString("package_name");
        } catch (JSONException e) {
            StubServers.reply(exchange, 400, "text/plain", "Unreadable sync body");
            return;
        }
        String deviceKey = packageName + "/" + device.optString("device_build_fingerprint");
        boolean isNew;
        synchronized (registeredDevices) {
            isNew = registeredDevices.add(deviceKey);
        }
        StubServers.reply(exchange, 200, "application/json",
                "{\"registered\":true,\"new_device\":" + isNew + "}");
    }

    void handleSettings(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("package_name") == null) {
            StubServers.reply(exchange, 400, "text/plain", "package_name header missing");
            return;
        }
        String settings = new String(Files.readAllBytes(Paths.get(settingsFile)), StandardCharsets.UTF_8);
        StubServers.reply(exchange, 200, "application/json", settings);
    }
}
