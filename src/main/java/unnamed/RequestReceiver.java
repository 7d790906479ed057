package unnamed;

/**
 * A {@link PageComponent} written against the {@link BaseStruct} name of the reply. Every reply
 * form is a BaseStruct, so delivery hands the same struct on.
 */
public interface RequestReceiver extends PageComponent {
    void receive(BaseStruct struct);

    @Override
    default void receive(ResponseData data) {
        receive((BaseStruct) data);
    }
}
