package rxnet.http;

/**
 * Stand-in for the room SDK maker's HTTP library (no registry serves it): turns response text into
 * models and models into request text.
 */
public interface JsonAdapter {
    <T> T jsonStringToModel(Class<T> cls, String json);

    String modelToJsonString(Object object);
}
