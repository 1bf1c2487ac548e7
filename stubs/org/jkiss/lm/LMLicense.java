// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): a license and the data it was read from.
package org.jkiss.lm;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.CRC32;

public class LMLicense {

    private final String licenseId;
    private final LMLicenseType licenseType;
    private final boolean subscription;
    private final String dataHash;
    private LMStatusDetails remoteStatus;

    public LMLicense(String licenseId, LMLicenseType licenseType, boolean subscription, byte[] data) {
        this.licenseId = licenseId;
        this.licenseType = licenseType;
        this.subscription = subscription;
        CRC32 crc = new CRC32();
        crc.update(data);
        this.dataHash = Long.toHexString(crc.getValue());
    }

    public String getLicenseId() {
        return licenseId;
    }

    public LMLicenseType getLicenseType() {
        return licenseType;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public String getDataHash() {
        return dataHash;
    }

    public String getUpdateRequestHash() {
        return UUID.nameUUIDFromBytes((licenseId + ":" + dataHash).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public void setRemoteStatus(LMStatusDetails remoteStatus) {
        this.remoteStatus = remoteStatus;
    }
}
