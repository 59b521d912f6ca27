/*
 * Reads a whole JSON document from a Reader, checks its "@serializeVersion" entry, and hands
 * version "0.3" documents to a shared JSONDeserializer_03, which rebuilds the EObject tree. The
 * result pairs that object with the version string. Parse errors, a missing or non-string version,
 * and any other version all end in SerializeException.
 */
package com.ibm.team.repository.common.serialize.internal.json;

import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.serialize.IDeserializeResult;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.DeserializeResult;
import com.ibm.team.repository.common.serialize.internal.Deserializer;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.emf.ecore.EObject;

public class JSONDeserializer extends Deserializer {
    /**
     * One static instance serves every call; its shown fields are only static final key constants,
     * so it carries nothing from one document to the next.
     */
    private static JSONDeserializer_03 jsonDeserializer_03 = new JSONDeserializer_03();

    public JSONDeserializer() {
        super();
    }

    @Override
    public String getFormat() {
        return "json";
    }

    @Override
    public IDeserializeResult deserialize(Reader reader) throws SerializeException {
        JSONObject jsonObject;
        // IOException and RuntimeException from parsing are both wrapped, so callers only need to
        // handle SerializeException.
        try {
            jsonObject = JSONObject.parse(reader);
        } catch (IOException e) {
            throw SerializeException.from(e);
        } catch (RuntimeException e) {
            throw SerializeException.from(e);
        }
        String mvAttrName = "@serializeVersion";
        // A document with no version key is rejected before any EObject work is done.
        if (!jsonObject.containsKey(mvAttrName)) {
            throw new SerializeException(
                    NLS.bind(Messages.getServerString("JSONDeserializer.ErrorMissingAttr"), mvAttrName));
        }
        Object value = jsonObject.get(mvAttrName);
        // The version must be a JSON string: a numeric 0.3 is not a String here and is rejected
        // with the "missing value" message.
        if (!(value instanceof String)) {
            throw new SerializeException(
                    NLS.bind(Messages.getServerString("JSONDeserializer.ErrorMissingAttrValue"), mvAttrName));
        }
        String version = (String) value;

        // Only the exact string "0.3" is accepted; "0.30" or "0.4" fall through to the
        // wrong-version error.
        if (version.equals("0.3")) {
            EObject eObject = jsonDeserializer_03.deserializeEObject(jsonObject);
            return new DeserializeResult(eObject, version);
        }
        throw new SerializeException(
                NLS.bind(Messages.getServerString("JSONDeserializer.ErrorWrongVersion"), version));
    }

}
