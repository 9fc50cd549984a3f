// Stand-in for the company's FTP server, which cannot be reached from here: Apache FtpServer on
// 127.0.0.1, a free port, with a temporary folder as the home of the app's FTP user (write
// permission, a "Medical" folder for the claim photos). The photos of the seeded claims
// (cureFtpFiles in stubs/server/seed/cure.json) are put in that folder when it starts.
package com.syvelio.standin;

import com.syvelio.mobileapp.constants.Constants;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

public class FtpStandIn {

    private static File home;

    /**
     * Starts the server once and points the app's FTP address at it. Constants.General's user and
     * password are constants (inlined), so reading them does not load the app's Constants.
     */
    public static synchronized void start() throws Exception {
        if (home != null)
            return;
        home = Files.createTempDirectory("ftp-stand-in").toFile();
        File medical = new File(home, "Medical");
        medical.mkdirs();
        File seed = new File("stubs/server/seed/cure.json");
        JSONArray files = new JSONObject(new String(Files.readAllBytes((seed.exists() ? seed : new File("../" + seed.getPath())).toPath()),
                StandardCharsets.UTF_8)).getJSONArray("cureFtpFiles");
        for (int i = 0; i < files.length(); i++)
            Files.write(new File(medical, files.getJSONObject(i).getString("name")).toPath(), Base64.getDecoder().decode(files.getJSONObject(i).getString("data")));

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(Constants.General.FTP_USER);
        user.setPassword(Constants.General.FTP_PASS);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        factory.createServer().start();
        System.setProperty("syvelio.server.ftp", "127.0.0.1");
        System.setProperty("syvelio.ftp.port", String.valueOf(factory.getListener("default").getPort()));
    }

    /**
     * The file as the server holds it under the user's home ("Medical/name"), or null.
     */
    public static File file(String path) {
        File f = new File(home, path);
        return f.isFile() ? f : null;
    }
}
