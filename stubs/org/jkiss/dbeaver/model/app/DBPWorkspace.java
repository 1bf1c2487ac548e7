// Stand-in for the DBeaver host's workspace: a folder, with an id that stays the same for that folder.
package org.jkiss.dbeaver.model.app;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

public class DBPWorkspace {

    private final Path folder;

    public DBPWorkspace(Path folder) {
        this.folder = folder.toAbsolutePath();
    }

    public Path getMetadataFolder() {
        return folder.resolve(".metadata");
    }

    public String getWorkspaceId() {
        return UUID.nameUUIDFromBytes(folder.toString().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
