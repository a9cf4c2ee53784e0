// Stand-in for the config library's IDeserializeResult: a parsed value and/or its error messages.
package net.mezzdev.config.api.value.serializer;

import java.util.List;
import java.util.Optional;

public interface IDeserializeResult<T> {
    /** Empty for a failure. */
    Optional<T> getResult();

    /** Empty for a full success. */
    List<String> getErrors();

    static <T> IDeserializeResult<T> failure(String error) {
        return of(null, List.of(error));
    }

    static <T> IDeserializeResult<T> success(T value) {
        return of(value, List.of());
    }

    static <T> IDeserializeResult<T> partialSuccess(T value, List<String> errors) {
        return of(value, List.copyOf(errors));
    }

    private static <T> IDeserializeResult<T> of(T value, List<String> errors) {
        return new IDeserializeResult<>() {
            @Override
            public Optional<T> getResult() {
                return Optional.ofNullable(value);
            }

            @Override
            public List<String> getErrors() {
                return errors;
            }
        };
    }
}
