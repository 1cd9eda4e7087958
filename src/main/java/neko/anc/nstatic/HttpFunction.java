package neko.anc.nstatic;

import arc.util.Strings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import mindustry.Vars;

import neko.NekoVars;

/**
 * Fetches files, folders and release jars from GitHub's REST API, and maps from the map host.
 * GitHub's address is the "neko.github.api" system property, https://api.github.com when unset.
 * The map host's address is the server setting "map_host"/"url"; the map id is appended to it.
 */
public class HttpFunction{
    public static final String className = "Http Function";
    
    private static final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private static final ObjectMapper mapper = new ObjectMapper();
    
    private static String githubApi(){
        return System.getProperty("neko.github.api", "https://api.github.com");
    }
    
    /**
     * Throws an IOException for any answer but 2xx.
     */
    private static byte[] send(HttpRequest.Builder request, String token) throws IOException, InterruptedException{
        if(token != null) request.header("Authorization", "Bearer " + token);
        HttpRequest built = request.build();
        HttpResponse<byte[]> response = client.send(built, HttpResponse.BodyHandlers.ofByteArray());
        if(response.statusCode() / 100 != 2){
            throw new IOException(Strings.format("@ @ answered @", built.method(), built.uri(), response.statusCode()));
        }
        return response.body();
    }
    
    /**
     * The contents API's answer for a path: a file with its base64 content and sha, or a directory
     * listing.
     */
    private static JsonNode getContents(String owner, String repo, String path, String branch, String token) throws IOException, InterruptedException{
        URI uri = URI.create(Strings.format("@/repos/@/@/contents/@?ref=@", githubApi(), owner, repo, path, branch));
        return mapper.readTree(send(HttpRequest.newBuilder(uri).header("Accept", "application/vnd.github+json"), token));
    }
    
    private static byte[] decodeContent(JsonNode file){
        return Base64.getMimeDecoder().decode(file.get("content").asText());
    }
    
    public static InputStream getFileInputStreamFromGithub(String owner, String repo, String path, String branch, String token) throws IOException, InterruptedException{
        return new ByteArrayInputStream(decodeContent(getContents(owner, repo, path, branch, token)));
    }
    
    /**
     * Items of the directory, each with "path" and "type" ("file" or "dir").
     */
    public static JsonNode listFilesFromGithub(String owner, String repo, String directory, String branch, String token) throws IOException, InterruptedException{
        return getContents(owner, repo, directory, branch, token);
    }
    
    /**
     * True only when the JSON file holds the field with the value true.
     */
    public static boolean checkFieldInGithubFile(String owner, String repo, String path, String branch, String token, String field) throws IOException, InterruptedException{
        return mapper.readTree(getFileInputStreamFromGithub(owner, repo, path, branch, token)).path(field).asBoolean(false);
    }
    
    /**
     * Writes the JSON file back with the field set to false, so an update is taken once.
     */
    public static void updateFieldInGithubFile(String owner, String repo, String path, String branch, String token, String field) throws IOException, InterruptedException{
        JsonNode file = getContents(owner, repo, path, branch, token);
        ObjectNode json = (ObjectNode) mapper.readTree(decodeContent(file));
        json.put(field, false);
        
        ObjectNode body = mapper.createObjectNode()
                .put("message", Strings.format("Set @ to false", field))
                .put("content", Base64.getEncoder().encodeToString(mapper.writerWithDefaultPrettyPrinter().writeValueAsBytes(json)))
                .put("sha", file.get("sha").asText())
                .put("branch", branch);
        URI uri = URI.create(Strings.format("@/repos/@/@/contents/@", githubApi(), owner, repo, path));
        send(HttpRequest.newBuilder(uri).header("Accept", "application/vnd.github+json").PUT(HttpRequest.BodyPublishers.ofByteArray(mapper.writeValueAsBytes(body))), token);
        NekoLog.info(className, "@ set to false in @/@/@", field, owner, repo, path);
    }
    
    /**
     * Saves the first .jar asset of the repository's latest release to a temporary file.
     */
    public static File downloadJarFromGithub(String owner, String repo, String token) throws IOException, InterruptedException{
        URI uri = URI.create(Strings.format("@/repos/@/@/releases/latest", githubApi(), owner, repo));
        JsonNode release = mapper.readTree(send(HttpRequest.newBuilder(uri).header("Accept", "application/vnd.github+json"), token));
        
        for(JsonNode asset : release.path("assets")){
            if(!asset.path("name").asText().endsWith(".jar")) continue;
            
            File jar = File.createTempFile(repo, ".jar");
            jar.deleteOnExit();
            Files.write(jar.toPath(), send(HttpRequest.newBuilder(URI.create(asset.get("url").asText())).header("Accept", "application/octet-stream"), token));
            NekoLog.info(className, "Downloaded @ from @/@", asset.get("name").asText(), owner, repo);
            return jar;
        }
        throw new IOException(Strings.format("The latest release of @/@ has no jar", owner, repo));
    }
    
    /**
     * Saves the map into the custom map folder as "id.msav". A failure is logged, not thrown.
     */
    public static void downloadMapById(String mapId){
        try{
            URI uri = URI.create(NekoVars.serverCollection.getString("map_host", "url") + mapId);
            byte[] map = send(HttpRequest.newBuilder(uri), null);
            Files.copy(new ByteArrayInputStream(map), Vars.customMapDirectory.child(mapId + ".msav").file().toPath(), StandardCopyOption.REPLACE_EXISTING);
            NekoLog.info(className, "Map @ downloaded", mapId);
        }catch(Exception e){
            NekoLog.error(className, "Map @ download failed", e, mapId);
        }
    }
}
