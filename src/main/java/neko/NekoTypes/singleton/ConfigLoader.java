package neko.NekoTypes.singleton;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.stream.StreamSupport;

import neko.NekoVars;
import neko.anc.contracts.abstracts.NekoConstructor;
import neko.anc.nstatic.HttpFunction;
import neko.anc.nstatic.NekoLog;
import neko.anc.nstatic.SettingStatics;

/**
 * Loads JSON config files from a GitHub directory tree, walking subdirectories recursively.
 */
public class ConfigLoader extends NekoConstructor {
	public static final String className = "Config Loader";

	
	/**
	 * A single shared instance. getInstance overwrites versionCheckEnabled on it each call, so the
	 * last caller's value applies to every later load.
	 */
	private static final ConfigLoader instance;
	static {
		instance = new ConfigLoader();
	}

	public static ConfigLoader getInstance(boolean versionCheckEnabled) {
		instance.versionCheckEnabled = versionCheckEnabled;
		return instance;
	}

	private boolean versionCheckEnabled;

	private ConfigLoader() {}

	/**
	 * Đồng bộ hóa phương thức khởi tạo tải cấu hình từ thư mục GitHub
	 * @param owner Chủ sở hữu GitHub
	 * @param repo Tên kho lưu trữ GitHub
	 * @param branch GitHub chi nhánh
	 * @param token Mã truy cập lệnh GitHub
	 * @param directory Đường dẫn thư mục GitHub
	 */
	private synchronized void loadConfigsFromGithubDirectory(String owner, String repo, String branch, String token, String directory) {
		// synchronized keeps two loads from running at once on the shared instance.
		NekoLog.info(className, "[Config Loader]: Loading configs from GitHub directory: " + directory);

		// join() blocks init until every nested directory and file task has finished, so configs
		// are loaded when init returns.
		try {

			// Bắt đầu xử lý thư mục
			processDirectory(owner, repo, branch, token, directory).join();

			NekoLog.info(className, "[Config Loader]: Finished loading configs from GitHub.");
		} catch (Exception e) {
			NekoLog.error(className, "[Config Loader]: Failed to load configs from directory: " + directory, e);
		}
	}

	/**
	 * Lists one directory, then processes all its entries in parallel. The returned future
	 * completes only when every entry, including nested directories, is done.
	 */
	private CompletableFuture<Void> processDirectory(String owner, String repo, String branch, String token, String directory) {
		// Dùng một CompletableFuture để lấy danh sách file và thư mục
		return CompletableFuture.supplyAsync(() -> {
			try {
				// A listing failure is logged and becomes null, which is treated as an empty
				// directory. The rest of the tree still loads.
				return HttpFunction.listFilesFromGithub(owner, repo, directory, branch, token);
			} catch (Exception e) {
				NekoLog.error(className, "[Config Loader]: Failed to list files from directory: @. Ignore", e, directory);
				return null; // Trả về null khi lỗi
			}
		}).thenCompose(contents -> {
			// A null listing completes at once instead of failing the combined future.
			if (contents == null) {
				return CompletableFuture.completedFuture(null); // Trả về CompletableFuture hoàn thành với null
			}

			// Chuyển Iterable<JsonNode> thành Stream<JsonNode>
			CompletableFuture<Void>[] tasks = StreamSupport.stream(contents.spliterator(), false)
				.map(item -> processItem(owner, repo, branch, token, item))
				.toArray(CompletableFuture[]::new);

			// Kết hợp tất cả các CompletableFuture
			return CompletableFuture.allOf(tasks);
		});
	}


	/**
	 * Only "file" entries ending in ".json" are loaded and "dir" entries are descended into. Any
	 * other entry completes immediately.
	 */
	private CompletableFuture<Void> processItem(String owner, String repo, String branch, String token, JsonNode item) {
		String itemPath = item.get("path").asText(); // Đường dẫn đầy đủ của mục
		String itemType = item.get("type").asText(); // Loại mục (file hoặc dir)

		if ("file".equals(itemType) && itemPath.endsWith(".json")) {
			// Each file loads on its own task. A failure is logged for that file only and does not
			// stop the others.
			return CompletableFuture.runAsync(() -> {
				try (InputStream inputStream = HttpFunction.getFileInputStreamFromGithub(owner, repo, itemPath, branch, token)) {
					// Lấy tên file (bỏ phần mở rộng .json)
					String filename = itemPath.substring(itemPath.lastIndexOf('/') + 1).replace(".json", "");

					// Xử lý stream tệp
					SettingStatics.loadConfigByInputStream(filename, versionCheckEnabled,inputStream);
				} catch (Exception e) {
					NekoLog.error(className, "[Config Loader]: Failed to load file: " + itemPath, e);
				}
			});
		} else if ("dir".equals(itemType)) {
			// Nếu là thư mục, tiếp tục xử lý thư mục đó
			return processDirectory(owner, repo, branch, token, itemPath);
		}

		// Nếu không phải file JSON hoặc thư mục hợp lệ, trả về CompletableFuture đã hoàn thành
		return CompletableFuture.completedFuture(null);
	}


	@Override
	public void init() {
		NekoLog.info(className, "Init @...", className);
		// All five GitHub settings come from the "github_config" section of the server collection.
		loadConfigsFromGithubDirectory(
			NekoVars.serverCollection.getString("github_config", "owner"),
			NekoVars.serverCollection.getString("github_config", "repo"),
			NekoVars.serverCollection.getString("github_config", "branch"),
			NekoVars.serverCollection.getString("github_config", "token"),
			NekoVars.serverCollection.getString("github_config", "directory")
		);
	}

}
