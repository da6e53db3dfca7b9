<script>
// Appended to rich popup content: each link reports its click through the "tms" interface.
(function () {
    if (!window.tms || !tms.isReplaceLink()) return;
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        links[i].addEventListener('click', (function (a, seq) {
            return function () {
                tms.addRichClick(a.getAttribute('data-msg-id') || '', String(seq), a.href, a.getAttribute('data-msg-type') || '');
            };
        })(links[i], i + 1));
    }
})();
</script>
