/*
 * Extends the identity Identity with a database row id and two local flags, followed and
 * syncableChange. Only the row id joins Identity's fields in equals and hashCode. Two records that
 * differ only in the flags are therefore equal and hash alike.
 */
package com.calroto.transport.response;

import com.calroto.transport.thrift.identity.Identity;

public class IdentityRecord extends Identity {

    private Long databaseId;
    private boolean followed;
    private boolean syncableChange;

    public IdentityRecord() {
        // The (Long) cast picks the databaseId constructor, since a bare null would match both the
        // Long and the Identity constructors.
        this((Long) null);
    }

    public IdentityRecord(Identity identity) {
        this(null, identity);
    }

    public IdentityRecord(Long databaseId) {
        this.databaseId = databaseId;
    }

    public IdentityRecord(Long databaseId, Identity identity) {
        // super(identity) copies the given Identity's fields before the row id is attached.
        super(identity);
        this.databaseId = databaseId;
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setSyncableChange(boolean syncableChange) {
        this.syncableChange = syncableChange;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isSyncableChange() {
        return syncableChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IdentityRecord)) return false;
        // Identity's fields are compared first; a mismatch there ends the check.
        if (!super.equals(o)) return false;

        IdentityRecord that = (IdentityRecord) o;

        // followed and syncableChange are left out on purpose of this comparison, so only the row
        // id is checked here, with null equal to null.
        if (databaseId != null ? !databaseId.equals(that.databaseId) : that.databaseId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in only the row id, a null adding 0, to stay consistent with equals.
        result = 31 * result + (databaseId != null ? databaseId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the local fields, flags included, then Identity's own string after " extends ".
        final StringBuilder sb = new StringBuilder("Identity{");
        sb.append("mDatabaseId=").append(databaseId);
        sb.append(", mFollowed=").append(followed);
        sb.append(", mSyncableChange=").append(syncableChange);
        sb.append('}');
        sb.append(" extends ").append(super.toString());
        return sb.toString();
    }
}
