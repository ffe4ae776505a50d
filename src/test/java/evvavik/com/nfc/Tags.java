package evvavik.com.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.Host;
import evvavik.com.mainpage.ProductRef;
import standin.nfc.TagMemory;

/** Tags as the phone's NFC service delivers them, their technologies routed to stand-in memories. */
public final class Tags {
    private static final Map<String, TagMemory> memories = new HashMap<String, TagMemory>();
    private static final int ISO_DEP = 3;
    private static final int NFC_V = 5;

    private Tags() {
    }

    private static TagMemory of(Tag tag) {
        return memories.get(Helper.getHexStr(tag.getId()));
    }

    /** The ACTION_TECH_DISCOVERED intent of an NFC-V tag (nfcV) or an ISO-DEP tag. */
    public static Intent discovered(TagMemory memory, boolean nfcV) {
        memories.put(Helper.getHexStr(memory.getId()), memory);
        Tag tag = Tag.createMockTag(memory.getId(), new int[]{nfcV ? NFC_V : ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** Host.start, with no tag task left over from an earlier test. */
    public static EvvaVikActivity start() {
        ProductRef.isReadNFCV = false;
        ProductRef.isReadISODEP = false;
        ProductRef.isUsbReadMode = false;
        return Host.start(480, 800);
    }

    /** Delivers the tag and waits for the toast that ends its task. */
    public static void deliver(EvvaVikActivity a, TagMemory memory, boolean nfcV) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        a.onNewIntent(discovered(memory, nfcV));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Runs the UI thread's work until done holds (the tasks run on the AsyncTask pool). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** NfcV: the frames go to the tag's memory. */
    @Implements(NfcV.class)
    public static class ShadowNfcV extends ShadowBasicTagTechnology {
        private Tag tag;
        private boolean connected;

        @Implementation
        protected void __constructor__(Tag tag) {
            this.tag = tag;
        }

        @Implementation
        protected void connect() {
            connected = true;
        }

        @Implementation
        protected void close() {
            connected = false;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return of(tag).transceive(data);
        }
    }

    /** IsoDep: Robolectric's ShadowIsoDep with the APDUs going to the tag's memory. */
    @Implements(IsoDep.class)
    public static class TagIsoDep extends ShadowIsoDep {
        private Tag tag;

        @Override
        @Implementation
        protected void __constructor__(Tag tag) {
            this.tag = tag;
        }

        @Override
        @Implementation
        protected byte[] transceive(byte[] data) throws IOException {
            return of(tag).apdu(data);
        }
    }
}
