// Stand-in for GitHub's REST API (contents and releases) and for the map host, serving a data folder:
//   GET/PUT /repos/{owner}/{repo}/contents/{path}   files and folders of data/repos/{owner}/{repo}
//   GET /repos/{owner}/{repo}/releases/latest       the .jar files of data/releases/{owner}/{repo}
//   GET /repos/{owner}/{repo}/releases/assets/{name}
//   GET /maps/{id}                                  data/maps/{id}.msav
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class GitHubStandIn{
    private static final Pattern CONTENTS = Pattern.compile("/repos/([^/]+)/([^/]+)/contents/?(.*)");
    private static final Pattern RELEASES = Pattern.compile("/repos/([^/]+)/([^/]+)/releases/(latest|assets/(.+))");

    private final Path data;

    private GitHubStandIn(Path data){
        this.data = data;
    }

    public static HttpServer start(String host, int port, Path data) throws IOException{
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        GitHubStandIn standIn = new GitHubStandIn(data);
        server.createContext("/", exchange -> {
            try{
                standIn.handle(exchange);
            }catch(Exception e){
                standIn.send(exchange, 500, "{\"message\":\"" + e + "\"}");
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception{
        String path = exchange.getRequestURI().getPath();
        if(path.startsWith("/maps/")){
            sendFile(exchange, data.resolve("maps").resolve(path.substring(6) + ".msav"));
            return;
        }
        // Any Authorization value passes and a request without one gets 401, whereas GitHub checks
        // the token and lets public repositories be read without one.
        if(exchange.getRequestHeaders().getFirst("Authorization") == null){
            send(exchange, 401, "{\"message\":\"Requires authentication\"}");
            return;
        }
        Matcher contents = CONTENTS.matcher(path), releases = RELEASES.matcher(path);
        if(contents.matches()){
            Path repo = data.resolve("repos").resolve(contents.group(1)).resolve(contents.group(2));
            if(exchange.getRequestMethod().equals("PUT")) writeFile(exchange, repo, contents.group(3));
            else sendContents(exchange, repo, contents.group(3));
        }else if(releases.matches()){
            Path release = data.resolve("releases").resolve(releases.group(1)).resolve(releases.group(2));
            if(releases.group(4) != null) sendFile(exchange, release.resolve(releases.group(4)));
            else sendLatestRelease(exchange, release);
        }else{
            send(exchange, 404, "{\"message\":\"Not Found\"}");
        }
    }

    private void sendContents(HttpExchange exchange, Path repo, String path) throws Exception{
        Path target = repo.resolve(path);
        if(Files.isRegularFile(target)){
            send(exchange, 200, describe(repo, target, true));
        }else if(Files.isDirectory(target)){
            List<String> items = new ArrayList<>();
            try(Stream<Path> list = Files.list(target)){
                for(Path item : list.sorted().toList()) items.add(describe(repo, item, false));
            }
            send(exchange, 200, "[" + String.join(",", items) + "]");
        }else{
            send(exchange, 404, "{\"message\":\"Not Found\"}");
        }
    }

    private String describe(Path repo, Path item, boolean withContent) throws Exception{
        boolean file = Files.isRegularFile(item);
        // Entries carry only name, path, type and a sha for files; GitHub's also have size, links
        // and a sha for folders.
        String json = "{\"name\":\"" + item.getFileName() + "\",\"path\":\"" + repo.relativize(item).toString().replace('\\', '/')
            + "\",\"type\":\"" + (file ? "file" : "dir") + "\"" + (file ? ",\"sha\":\"" + sha(Files.readAllBytes(item)) + "\"" : "");
        if(withContent) json += ",\"encoding\":\"base64\",\"content\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(item)) + "\"";
        return json + "}";
    }

    /** Writes the file when the sha sent is that of the file as it stands, as GitHub asks. */
    private void writeFile(HttpExchange exchange, Path repo, String path) throws Exception{
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Path target = repo.resolve(path);
        String sha = field(body, "sha");
        // A missing sha reads as empty, so overwriting an existing file without one gets 409 here;
        // GitHub answers 422 for that and also requires a commit message, which is ignored.
        if(Files.exists(target) && !sha(Files.readAllBytes(target)).equals(sha)){
            send(exchange, 409, "{\"message\":\"" + path + " does not match " + sha + "\"}");
            return;
        }
        Files.createDirectories(target.getParent());
        Files.write(target, Base64.getMimeDecoder().decode(field(body, "content")));
        // Always 200 here, with no commit object; GitHub answers 201 for a new file.
        send(exchange, 200, "{\"content\":" + describe(repo, target, false) + "}");
    }

    private void sendLatestRelease(HttpExchange exchange, Path release) throws Exception{
        if(!Files.isDirectory(release)){
            send(exchange, 404, "{\"message\":\"Not Found\"}");
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath().replace("/latest", "/assets/");
        List<String> assets = new ArrayList<>();
        try(Stream<Path> list = Files.list(release)){
            for(Path jar : list.filter(p -> p.toString().endsWith(".jar")).toList()){
                assets.add("{\"name\":\"" + jar.getFileName() + "\",\"url\":\"" + base + jar.getFileName() + "\"}");
            }
        }
        // The tag is always latest and assets are fetched by name; GitHub uses the release's own
        // tag and numeric asset ids.
        send(exchange, 200, "{\"tag_name\":\"latest\",\"assets\":[" + String.join(",", assets) + "]}");
    }

    private void sendFile(HttpExchange exchange, Path file) throws IOException{
        if(!Files.isRegularFile(file)){
            send(exchange, 404, "{\"message\":\"Not Found\"}");
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try(var body = exchange.getResponseBody()){
            Files.copy(file, body);
        }
    }

    private void send(HttpExchange exchange, int status, String json) throws IOException{
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try(var body = exchange.getResponseBody()){
            body.write(bytes);
        }
    }

    /** Git's blob sha, which GitHub gives each file. */
    private static String sha(byte[] content) throws Exception{
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(("blob " + content.length + "\0").getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(digest.digest(content));
    }

    private static String field(String json, String name){
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\n", "") : "";
    }
}
