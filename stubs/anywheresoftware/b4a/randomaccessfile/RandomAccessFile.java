// Stand-in for the B4A library class anywheresoftware.b4a.randomaccessfile.RandomAccessFile,
// written from the app's call sites: stores Java-serialised objects encrypted with a password.
// Block at a position: int length, then salt (16) + IV (12) + AES-GCM ciphertext; key = PBKDF2(password, salt).
package anywheresoftware.b4a.randomaccessfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class RandomAccessFile {
    private static final int SALT_LENGTH = 16, IV_LENGTH = 12;
    public long CurrentPosition;
    private java.io.RandomAccessFile file;

    public void Initialize(String dir, String fileName, boolean readOnly) throws IOException {
        file = new java.io.RandomAccessFile(new java.io.File(dir, fileName), readOnly ? "r" : "rw");
        CurrentPosition = 0;
    }

    public void WriteEncryptedObject(Object obj, String password, long position) throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(plain)) {
            out.writeObject(obj);
        }
        byte[] salt = new byte[SALT_LENGTH], iv = new byte[IV_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        random.nextBytes(iv);
        byte[] data = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(plain.toByteArray());
        file.seek(position);
        file.writeInt(SALT_LENGTH + IV_LENGTH + data.length);
        file.write(salt);
        file.write(iv);
        file.write(data);
        CurrentPosition = position + 4 + SALT_LENGTH + IV_LENGTH + data.length;
    }

    public Object ReadEncryptedObject(String password, long position) throws Exception {
        file.seek(position);
        int length = file.readInt();
        byte[] salt = new byte[SALT_LENGTH], iv = new byte[IV_LENGTH], data = new byte[length - SALT_LENGTH - IV_LENGTH];
        file.readFully(salt);
        file.readFully(iv);
        file.readFully(data);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(data);
        CurrentPosition = position + 4 + length;
        ClassLoader loader = RandomAccessFile.class.getClassLoader();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            return in.readObject();
        }
    }

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }

    public void Close() throws IOException {
        file.close();
    }
}
